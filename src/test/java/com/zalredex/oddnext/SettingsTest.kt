/*
 * Presses the home toolbar's Settings action and checks that it starts SettingsActivity. It then
 * builds that activity from the captured intent and reads what its SettingsFragment shows: the
 * about title, the version summary, the support mail intent, and view intents for the two links.
 */
package com.zalredex.oddnext

import android.content.Intent
import android.net.Uri
import com.zalredex.oddnext.settings.SettingsActivity
import com.zalredex.oddnext.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The Settings menu item opens the about, version, support and link entries.
 */
class SettingsTest : AppHarness() {

    @Test
    fun settingsShowTheAppAndItsContacts() {
        launchHome()
        toolbarMenu().performIdentifierAction(R.id.action_settings, 0)
        // nextStartedActivity only reads the intent Robolectric recorded and launches nothing, so
        // the settings screen is built by hand below.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component!!.className)

        // Building from the captured intent keeps whatever the app put on it, and setup() takes
        // the activity through create, start and resume.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started).setup()
        // The framework fragmentManager is used here, and the fragment is looked up in
        // android.R.id.content.
        val fragment = settings.get().fragmentManager.findFragmentById(android.R.id.content) as SettingsFragment
        assertEquals("About OddNext", fragment.findPreference("about_app_category").title)
        assertEquals("v1.0.0-17100001", fragment.findPreference("app_version").summary)
        val mail = fragment.findPreference("support_email").intent
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The version from the summary also appears in the mail subject, so a version change
        // breaks both asserts.
        assertEquals("mailto:support@example.com?subject=Support request v1.0.0-17100001&body=Please describe the problem:", mail.data.toString())
        for ((key, url) in mapOf("tos_url" to "https://www.example.com/terms-of-service", "privacy_policy_url" to "https://www.example.com/privacy-policy")) {
            val link = fragment.findPreference(key).intent
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertEquals(Uri.parse(url), link.data)
        }
        // Tearing the activity down keeps it from staying resumed after the test.
        settings.pause().stop().destroy()
    }
}
