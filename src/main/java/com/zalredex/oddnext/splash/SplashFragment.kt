/*
 * Shows a progress bar while SplashPresenter loads the config and homepage view, then asks the
 * rest of the app over OddRxBus to navigate to that view. Loading starts on every resume. A
 * success comes back through onPublish, and a bad-response or unauthorized failure comes back
 * through onPublishError. Those failures hide the progress bar and show a snackbar whose retry
 * action starts the same fetch again. The presenter is reset when the view is destroyed, which
 * drops its cached config so the next load fetches it again.
 */
package com.zalredex.oddnext.splash

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.zalredex.oddnext.OddNext
import com.zalredex.oddnext.R
import com.zalredex.oddnext.lib.Constants
import com.zalredex.oddnext.lib.events.HideToolbar
import com.zalredex.oddnext.lib.events.NavigateMainView
import com.zalredex.oddnext.lib.presentation.BadResponseError
import com.zalredex.oddnext.lib.presentation.Presenter
import com.zalredex.oddnext.lib.presentation.PresenterError
import com.zalredex.oddnext.lib.presentation.PresenterSuccess
import com.zalredex.oddnext.lib.presentation.UnauthorizedError
import com.zalredex.oddnext.lib.ui.PresentableSupportFragment
import io.lanlerix.device.metric.OddAppInitMetric
import io.lanlerix.device.model.OddView
import io.lanlerix.device.service.OddRxBus
import timber.log.Timber

/**
 * A simple [PresentableSupportFragment] subclass.
 * Use the [SplashFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class SplashFragment : PresentableSupportFragment() {
    override val presenter: Presenter = SplashPresenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The splash view is shown without the toolbar, so the hide event goes out before the
        // layout is inflated and returned.
        OddRxBus.publish(HideToolbar(true))

        return inflater?.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fire app init metric
        OddRxBus.publish(OddAppInitMetric(context,
                sessionId = OddNext.sessionId))
    }

    /**
     * Fetching here rather than once in onCreate means that coming back to this fragment runs the
     * load again.
     */
    override fun onResume() {
        super.onResume()
        fetchMainView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.reset()
    }

    override fun onPublish(result: PresenterSuccess) {
        when (result) {
            is SplashPresenter.PresentMainViewSuccess -> publishMainView(result.mainView)
            else -> super.onPublish(result)
        }
    }

    /**
     * Both handled error types carry the throwable that is logged and shown; any other error is
     * left to the base class.
     */
    override fun onPublishError(error: PresenterError) {
        when (error) {
            is BadResponseError -> handlePresentError(error.e)
            is UnauthorizedError -> handlePresentError(error.e)
            else -> super.onPublishError(error)
        }
    }

    private fun fetchMainView() {
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        SplashPresenter.presentMainView(context)
    }

    private fun publishMainView(homepage: OddView) {
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        // Navigation is only published while the fragment is still attached to its activity.
        if (isAdded) {
            OddRxBus.publish(NavigateMainView(homepage.id, homepage.getIncludedByRelationship(Constants.MAIN_VIEW_RELATIONSHIP_MAIN)))
        }
    }

    private fun handlePresentError(e: Throwable) {
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        showErrorSnackbar("failed to fetch homepage", e)
    }

    private fun showErrorSnackbar(message: String, e: Throwable? = null) {
        Timber.e(e, message)
        // LENGTH_INDEFINITE keeps the message on screen until the user retries or it is dismissed.
        // The progress bar view serves only as the starting point from which Snackbar finds a
        // parent layout.
        Snackbar
                .make(view.findViewById<ProgressBar>(R.id.progressBar), R.string.app_initialize_failed_text, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry) { fetchMainView() }
                .show()
    }

    companion object {
        @SuppressWarnings("unused")
        fun newInstance(): SplashFragment {
            return SplashFragment()
        }
    }
}
