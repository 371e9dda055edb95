/*
 * Restarts the current screen by finishing this activity and launching it again with its own
 * intent.
 */
package com.zalredex.oddnext.lib.extensions

import android.app.Activity
import timber.log.Timber

fun Activity.restartApplication() {
    Timber.i("restartApplication")
    finish()

    startActivity(intent)
}
