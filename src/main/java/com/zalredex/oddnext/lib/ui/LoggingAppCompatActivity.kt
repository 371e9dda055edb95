package com.zalredex.oddnext.lib.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import timber.log.Timber

/**
 * Base activity that logs each lifecycle callback through Timber before handing it to the
 * superclass, as LoggingSupportFragment does for fragments.
 */
abstract class LoggingAppCompatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i("onCreate called")
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        Timber.i("onStart called")
        super.onStart()
    }

    override fun onRestart() {
        Timber.i("onRestart called")
        super.onRestart()
    }

    override fun onResume() {
        Timber.i("onResume called")
        super.onResume()
    }

    override fun onPause() {
        Timber.i("onPause called")
        super.onPause()
    }

    override fun onStop() {
        Timber.i("onStop called")
        super.onStop()
    }

    override fun onDestroy() {
        Timber.i("onDestroy called")
        super.onDestroy()
    }
}
