/*
 * Binds a Presenter's subscription to the Fragment lifecycle. The Fragment subscribes itself in
 * onViewCreated, onStart and onResume, unsubscribes in onPause, and resets the presenter in
 * onDestroy.
 */
package com.zalredex.oddnext.lib.ui

import android.os.Bundle
import android.view.View

import com.zalredex.oddnext.lib.presentation.Presentable
import com.zalredex.oddnext.lib.presentation.Presenter

/**
 * A base Android Fragment that supports Presenters and Presentables.
 */
abstract class PresentableSupportFragment : LoggingSupportFragment(), Presentable {

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.subscribe(this)
    }

    override fun onStart() {
        super.onStart()
        presenter.subscribe(this)

    }

    override fun onResume() {
        super.onResume()
        presenter.subscribe(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.reset()
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    /**
     * Every lifecycle override above reads this, so it must be usable before onViewCreated.
     */
    protected abstract val presenter: Presenter
}
