/*
 * Puts SettingsFragment in the activity's content area.
 */
package com.zalredex.oddnext.settings

import android.os.Bundle

import com.zalredex.oddnext.lib.ui.LoggingAppCompatActivity

class SettingsActivity : LoggingAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(android.R.id.content, SettingsFragment())
                    .commit()
        }
    }
}
