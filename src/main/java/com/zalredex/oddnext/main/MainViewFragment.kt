/*
 * Shows one view as a vertical list. On resume it asks MainViewPresenter for the view whose id was
 * passed in the arguments, and a success result rebuilds a linked set that the recycler adapter
 * reads. The list begins with the featured resources, followed by the main relationship's
 * resources, where each collection is replaced by a hydrated copy built from the loaded
 * collections. Toolbar, loading and error events go out on OddRxBus. onStart must run before any
 * result arrives, because publishView uses the adapter and views that onStart sets up.
 */
package com.zalredex.oddnext.main

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalredex.oddnext.OddNext
import com.zalredex.oddnext.R
import com.zalredex.oddnext.lib.Constants
import com.zalredex.oddnext.lib.data.FeaturedResources
import com.zalredex.oddnext.lib.data.HydratedCollection
import com.zalredex.oddnext.lib.events.DisplayErrorPrompt
import com.zalredex.oddnext.lib.events.HideToolbar
import com.zalredex.oddnext.lib.events.Loaded
import com.zalredex.oddnext.lib.events.Loading
import com.zalredex.oddnext.lib.events.SetupToolbar
import com.zalredex.oddnext.lib.presentation.BadResponseError
import com.zalredex.oddnext.lib.presentation.Presenter
import com.zalredex.oddnext.lib.presentation.PresenterError
import com.zalredex.oddnext.lib.presentation.PresenterSuccess
import com.zalredex.oddnext.lib.presentation.UnauthorizedError
import com.zalredex.oddnext.lib.ui.OddRecyclerAdapter
import com.zalredex.oddnext.lib.ui.PresentableSupportFragment

import io.lanlerix.device.metric.OddViewLoadMetric
import io.lanlerix.device.model.OddCollection
import io.lanlerix.device.model.OddView
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.service.OddRxBus

class MainViewFragment : PresentableSupportFragment() {

    companion object {
        /**
         * The same key stores the view id in newInstance and reads it back in onStart and
         * onResume.
         */
        private val ARG_VIEW_ID = MainViewFragment::class.java.simpleName + " arg view id"

        fun newInstance(viewId: String): MainViewFragment {
            val fragment = MainViewFragment()
            val args = Bundle()
            // The id is kept in the arguments Bundle, which is restored when the Fragment is
            // recreated.
            args.putString(ARG_VIEW_ID, viewId)
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Assigned in onStart. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: OddRecyclerAdapter

    /**
     * This is the MainViewPresenter object itself, so every instance of this Fragment shares it,
     * and onDestroy resets it for all of them.
     */
    override val presenter: Presenter = MainViewPresenter
    /**
     * A linked set keeps insertion order, so the featured item stays first. The adapter holds this
     * same instance, so changes appear after notifyDataSetChanged. Items that are equal are stored
     * only once.
     */
    private val recyclerItems: MutableSet<Any> = linkedSetOf()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        OddRxBus.publish(HideToolbar(false))
        return inflater?.inflate(R.layout.fragment_main, container, false)
    }

    override fun onStart() {
        super.onStart()

        val color = ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary))
        OddRxBus.publish(SetupToolbar(getString(R.string.app_name), color))

        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)

        // A new adapter is built on every onStart over the same set, so items from an earlier load
        // stay on screen until publishView rebuilds them.
        adapter = OddRecyclerAdapter(context, recyclerItems, fragmentManager, false, metrics.widthPixels)
        view.findViewById<RecyclerView>(R.id.main_fragment_recycler).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.main_fragment_recycler).adapter = adapter

        // The refresh indicator scales in and moves from 0 to 200 pixels.
        view.findViewById<SwipeRefreshLayout>(R.id.fragment_main).setProgressViewOffset(true, 0, 200)
        // Pull-to-refresh requests the same view id again; publishView or an error stops the
        // spinner.
        view.findViewById<SwipeRefreshLayout>(R.id.fragment_main).setOnRefreshListener {
            MainViewPresenter.presentView(context, arguments.getString(ARG_VIEW_ID))
        }
    }

    override fun onResume() {
        super.onResume()
        OddRxBus.publish(Loading())
        // This runs on every resume, so coming back to the Fragment always reloads the view.
        MainViewPresenter.presentView(context, arguments.getString(ARG_VIEW_ID))
        OddRxBus.publish(OddViewLoadMetric(context, OddResourceType.VIEW.toString().toLowerCase(), arguments.getString(ARG_VIEW_ID), OddNext.sessionId, getString(R.string.app_name)))
    }

    override fun onPublish(result: PresenterSuccess) {
        // Results of any other type fall through to the Presentable's default handling.
        when (result) {
            is MainViewPresenter.PresentViewSuccess -> publishView(result.view, result.collections)
            else -> super.onPublish(result)
        }
    }

    override fun onPublishError(error: PresenterError) {
        // The refresh spinner is stopped before the error is handled, so a failed pull-to-refresh
        // does not keep spinning.
        view.findViewById<SwipeRefreshLayout>(R.id.fragment_main).isRefreshing = false
        when (error) {
            is BadResponseError -> OddRxBus.publish(DisplayErrorPrompt(error.e, "Unable to load data"))
            is UnauthorizedError -> OddRxBus.publish(DisplayErrorPrompt(error.e, "Unauthorized"))
            else -> super.onPublishError(error)
        }
    }

    /**
     * The parameter hides Fragment.view, so the Fragment's own root view is reached through
     * this.view.
     */
    private fun publishView(view: OddView, collections: List<OddCollection>) {
        this.view.findViewById<SwipeRefreshLayout>(R.id.fragment_main).isRefreshing = false
        // Clearing first makes each refresh replace the list instead of appending to it.
        recyclerItems.clear()
        val featured = FeaturedResources(view.getIncludedByRelationship(Constants.MAIN_VIEW_RELATIONSHIP_FEATURED))

        recyclerItems.add(featured)

        // Collections in the main relationship are replaced by their loaded counterparts; missing ones are skipped
        view.getIncludedByRelationship(Constants.MAIN_VIEW_RELATIONSHIP_MAIN).forEach { resource ->
            if (resource is OddCollection) {
                // For example, if the main relationship lists collections A and B but only A was
                // loaded, the list becomes featured, hydrated A.
                val collection = collections.find { it.id == resource.id }
                collection?.let {
                    val hydratedCollection = HydratedCollection(
                            it,
                            collection.getIncludedByRelationship(OddCollection.RELATIONSHIPS.ENTITIES),
                            collection.getIncludedByRelationship(OddCollection.RELATIONSHIPS.FEATURED))
                    // The copy carries the loaded collection's included entities and featured
                    // resources, not those of the reference in the view.
                    recyclerItems.add(hydratedCollection)
                }
            } else {
                // Resources that are not collections are shown exactly as the view includes them.
                recyclerItems.add(resource)
            }
        }
        adapter.notifyDataSetChanged()
        // This pairs with Loading from onResume. A pull-to-refresh publishes Loaded without a
        // matching Loading.
        OddRxBus.publish(Loaded())
    }
}
