/*
 * Shows one collection as a vertical list of featured items, a header and its entities. The
 * collection id and title come from arguments set by newInstance. onCreateView shows the toolbar,
 * and onStart sets its title and builds an adapter over the shared recyclerItems set. onResume and
 * pull-to-refresh both ask CollectionDetailPresenter for the detail, and a success comes back
 * through onPublish to publishDetail, which rebuilds the set and notifies the adapter. Errors
 * become prompts on OddRxBus.
 */
package com.zalredex.oddnext.collectiondetail

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalredex.oddnext.OddNext
import com.zalredex.oddnext.R
import com.zalredex.oddnext.lib.data.CollectionHeader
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
import io.lanlerix.device.model.common.OddIdentifier
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.service.OddRxBus
import kotlinx.android.synthetic.main.fragment_collection_detail.view.*

class CollectionDetailFragment: PresentableSupportFragment() {

    override val presenter: Presenter = CollectionDetailPresenter
    // Insertion-ordered set shared by reference with the adapter, so it is mutated in place and
    // equal items appear only once.
    private val recyclerItems = mutableSetOf<Any>()
    private lateinit var adapter: OddRecyclerAdapter

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Show the Toolbar
        OddRxBus.publish(HideToolbar(false))

        return inflater?.inflate(R.layout.fragment_collection_detail, container, false)
    }

    override fun onStart() {
        super.onStart()

        val colorRes = ContextCompat.getColor(context, R.color.colorPrimary)
        // Falls back to the app name when no title argument is present.
        OddRxBus.publish(SetupToolbar(arguments.getString(ARG_TITLE, getString(R.string.app_name)), ColorDrawable(colorRes)))

        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)

        // A new adapter is built on every onStart but wraps the same set, so items from an earlier
        // load stay until the next publishDetail.
        adapter = OddRecyclerAdapter(context, recyclerItems, fragmentManager, false, metrics.widthPixels)
        view.fragment_collection_detail_recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view.fragment_collection_detail_recycler.adapter = adapter

        // Lets the refresh spinner scale in and travel from offset 0 to 200 pixels.
        view.fragment_collection_detail.setProgressViewOffset(true, 0, 200)
        view.fragment_collection_detail.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                CollectionDetailPresenter.presentDetail(context, arguments.getString(ARG_COLLECTION_ID))
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Loading is published before the request, and publishDetail answers it with Loaded on
        // success.
        OddRxBus.publish(Loading())

        CollectionDetailPresenter.presentDetail(context, arguments.getString(ARG_COLLECTION_ID))
        // Records a view-load metric with the lowercased resource type, the collection id, the
        // process session id and the title.
        OddRxBus.publish(OddViewLoadMetric(context, OddResourceType.COLLECTION.toString().toLowerCase(), arguments.getString(ARG_COLLECTION_ID), OddNext.sessionId, arguments.getString(ARG_TITLE)))
    }

    override fun onPublish(result: PresenterSuccess) {
        // Only the detail success is handled here; any other result goes to the base fragment.
        if (result is CollectionDetailPresenter.PresentDetailSuccess) {
            publishDetail(result.collection, result.subCollections)
        } else {
            super.onPublish(result)
        }
    }

    override fun onPublishError(error: PresenterError) {
        // Bad-response and unauthorized errors get their own prompt text; any other error goes to
        // the base fragment.
        when (error) {
            is BadResponseError -> OddRxBus.publish(DisplayErrorPrompt(error.e, "Unable to load data"))
            is UnauthorizedError -> OddRxBus.publish(DisplayErrorPrompt(error.e, "Unauthorized"))
            else -> super.onPublishError(error)
        }
    }

    private fun publishDetail(collection: OddCollection, subCollections: List<OddCollection>) {
        // Stops the spinner whether the load came from a swipe or from onResume.
        view.fragment_collection_detail.isRefreshing = false

        recyclerItems.clear()

        val featured = FeaturedResources(collection.getIncludedByRelationship(OddCollection.RELATIONSHIPS.FEATURED))

        // When featured resources exist they lead the list and the header hides its thumbnail;
        // otherwise the header shows it.
        val showThumbnail = if (featured.resources.any()) {
            recyclerItems.add(featured)
            false
        } else {
            true
        }

        recyclerItems.add(CollectionHeader(collection, showThumbnail))

        // Entities keep their order. A sub-collection is added only if subCollections holds a
        // match by id, as a HydratedCollection with its own entities and featured items; unmatched
        // ones are skipped. With entities [video A, collection X, collection Y] and only X
        // returned, the list becomes header, A, hydrated X.
        collection.getIncludedByRelationship(OddCollection.RELATIONSHIPS.ENTITIES).forEach {
            if (it is OddCollection) {
                subCollections.firstOrNull { subCollection ->
                    subCollection.id == it.id
                }?.let { subCollection ->
                    recyclerItems.add(HydratedCollection(
                            subCollection,
                            subCollection.getIncludedByRelationship(OddCollection.RELATIONSHIPS.ENTITIES),
                            subCollection.getIncludedByRelationship(OddCollection.RELATIONSHIPS.FEATURED)))
                }
            } else {
                // Non-collection entities are added as they are, so the adapter must handle their
                // types.
                recyclerItems.add(it)
            }
        }

        // A full refresh, because the set was cleared and refilled.
        adapter.notifyDataSetChanged()

        OddRxBus.publish(Loaded())
    }

    companion object {
        /**
         * Keys are prefixed with the class name so they stay distinct from other entries in the
         * same Bundle.
         */
        private val ARG_COLLECTION_ID = CollectionDetailFragment::class.java.name + ".COLLECTION_ID"
        private val ARG_TITLE = CollectionDetailFragment::class.java.name + ".TITLE"

        /**
         * Stores only the identifier's id and the title; resume and refresh read both back from
         * the arguments.
         */
        fun newInstance(identifier: OddIdentifier, title: String): CollectionDetailFragment {
            val fragment = CollectionDetailFragment()

            val args = Bundle()
            args.putString(ARG_COLLECTION_ID, identifier.id)
            args.putString(ARG_TITLE, title)
            fragment.arguments = args

            return fragment
        }
    }
}
