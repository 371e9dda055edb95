package com.zalredex.oddnext

import org.junit.Test

/**
 * The app's start. Android's host here is Robolectric: through AppHarness this runs the content
 * server stand-in on this machine, launches MainActivity inside OddNext against it, waits until
 * the home view has loaded and prints what the screen shows. Run it with
 * `mvn -B -q test -Dtest=AppStart`.
 */
class AppStart : AppHarness() {

    @Test
    fun start() {
        launchHome()
        println("Toolbar: ${activity.supportActionBar?.title}")
        println("Drawer: " + drawerTitles().joinToString(", "))
        rows(R.id.main_fragment_recycler).forEachIndexed { i, row -> println("Row ${i + 1}: " + row.joinToString(" | ")) }
    }
}
