/*
 * Application subclass that publishes itself and a lazily created per-process session id through
 * its companion, enables the metric handler on create, and plants a Timber debug tree filtered by
 * a mutable priority threshold.
 */
package com.zalredex.oddnext

import android.app.Application
import android.util.Log
import io.lanlerix.device.handler.OddMetricHandler
import timber.log.Timber
import java.util.UUID

class OddNext: Application() {

    companion object {
        var logPriority = Log.WARN

        lateinit var instance: OddNext
            private set

        val sessionId: String by lazy {
            UUID.randomUUID().toString()
        }
    }

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        OddMetricHandler.enable(this)
        setupTimber()
    }

    private fun setupTimber() {
        Timber.plant(object : Timber.DebugTree() {
            // logPriority is read on every log call, so changing it later takes effect at once.
            override fun isLoggable(tag: String?, priority: Int) = priority >= logPriority
        })
    }
}
