/*
 * Displays the loading_spinner layout as a Fragment and inherits lifecycle logging.
 */
package com.zalredex.oddnext.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalredex.oddnext.R
import com.zalredex.oddnext.lib.ui.LoggingSupportFragment

class LoadingSpinnerFragment : LoggingSupportFragment() {

    companion object {
        fun newInstance(): LoadingSpinnerFragment {
            return LoadingSpinnerFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The superclass call only logs, and its result is discarded.
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the FragmentManager adds the view itself. A null inflater
        // returns no view.
        return inflater?.inflate(R.layout.loading_spinner, container, false)
    }
}
