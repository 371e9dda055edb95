/*
 * Logs every lifecycle callback it overrides through Timber at info level, then calls the
 * superclass so the Fragment behaves as before. Subclasses inherit this trace without adding any
 * logging code themselves.
 */
package com.zalredex.oddnext.lib.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import timber.log.Timber

/**
 * Declared abstract only so that it must be subclassed; it has no abstract members.
 */
abstract class LoggingSupportFragment : Fragment() {

    override fun onAttach(context: Context?) {
        Timber.i("onAttach called")
        super.onAttach(context)
    }

    /**
     * The support Fragment's onAttach(Context) calls this overload when an Activity hosts it, so a
     * single attach can log the message twice.
     */
    override fun onAttach(activity: Activity?) {
        Timber.i("onAttach called")
        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i("onCreate called")
        super.onCreate(savedInstanceState)
    }

    /**
     * The base Fragment returns null here, so a subclass that calls super must inflate and return
     * its own view.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.i("onCreateView called")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Timber.i("onActivityCreated called")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onStart() {
        Timber.i("onStart called")
        super.onStart()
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

    override fun onDestroyView() {
        Timber.i("onDestroyView called")
        super.onDestroyView()
    }

    override fun onDestroy() {
        Timber.i("onDestroy called")
        super.onDestroy()
    }

    override fun onDetach() {
        Timber.i("onDetach called")
        super.onDetach()
    }
}
