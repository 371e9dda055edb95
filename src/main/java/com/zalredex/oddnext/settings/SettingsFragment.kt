/*
 * Builds the app settings screen from a preference XML resource, then wires individual preferences
 * by key. The about category title gets the app name and the version row shows a string built from
 * package info. The support, terms and privacy rows get intents that fire when tapped. If package
 * info can't be read, the version lookup falls back to a fixed placeholder so the screen still
 * fills in.
 */
package com.zalredex.oddnext.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceFragment
import com.zalredex.oddnext.R

class SettingsFragment : PreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.xml.application_preferences)

        preferenceScreen
                .sharedPreferences
                .registerOnSharedPreferenceChangeListener { prefs, key ->
                }

        val appName = getString(R.string.app_name)
        // The formatted version string feeds both the version summary and the support email
        // subject, so both show the same text.
        val appVersionString = getString(R.string.version, getVersionInfo())

        findPreference("about_app_category").title = getString(R.string.prefs_about_app, appName)

        findPreference("app_version").summary = appVersionString

        findPreference("support_email").apply {
            val i = Intent()

            i.action = Intent.ACTION_SENDTO
            val emailAddress = getString(R.string.prefs_support_email)
            val emailSubject = getString(R.string.prefs_support_subject, appVersionString)
            val emailBody = getString(R.string.prefs_support_body)
            val vars = "?subject=$emailSubject&body=$emailBody"
            i.data = Uri.parse("mailto:$emailAddress$vars")
            intent = i
        }

        // The summary text set in the preference XML is parsed as the link, so the URL shown and
        // the URL opened are the same value.
        findPreference("tos_url").apply {
            intent = Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .setData(Uri.parse(summary.toString()))
        }

        findPreference("privacy_policy_url").apply {
            intent = Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .setData(Uri.parse(summary.toString()))
        }
    }

    private fun getVersionInfo(): String {
        var versionInfo = VERSION_INFO_FAILED_STRING

        try {
            val pm = activity.applicationContext.packageManager
            val info = pm.getPackageInfo(activity.applicationContext.packageName, 0)
            // For example, a versionName of 2.1 and a versionCode of 14 give "v2.1-14".
            versionInfo = "v" + info.versionName + "-" + info.versionCode
        } catch (e: Exception) {
            // NO-OP. Just return default version info.
        }

        return versionInfo
    }

    companion object {
        private const val VERSION_INFO_FAILED_STRING = "x.x"
    }
}
