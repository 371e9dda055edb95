/*
 * Checks that the activity's and the fragments' lifecycle calls are logged, at the priority set on
 * OddNext.logPriority, and left out below it. Lifecycle lines are the log messages ending in "
 * called", each paired with its tag.
 */
package com.zalredex.oddnext

import android.util.Log
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/**
 * The activity's and the fragments' lifecycle calls are logged at OddNext.logPriority.
 */
class LoggingTest : AppHarness() {

    private fun lifecycleLines() = ShadowLog.getLogs().filter { it.msg.endsWith(" called") }.map { "${it.tag}: ${it.msg}" }

    /**
     * Sets the priority back to WARN after each test. The second test relies on that default to
     * see no lines.
     */
    @After
    fun restorePriority() {
        OddNext.logPriority = Log.WARN
    }

    @Test
    fun lifecycleCallsAreLoggedAtTheSetPriority() {
        OddNext.logPriority = Log.INFO
        launchHome()
        // The collected lines serve as the failure message, so a miss shows what was logged.
        assertTrue(lifecycleLines().toString(), lifecycleLines().containsAll(listOf(
                "LoggingAppCompatActivity: onCreate called", "LoggingAppCompatActivity: onResume called",
                "LoggingSupportFragment: onCreateView called", "LoggingSupportFragment: onResume called")))
    }

    @Test
    fun lifecycleCallsBelowThePriorityAreLeftOut() {
        launchHome()
        assertEquals(emptyList<String>(), lifecycleLines())
    }
}
