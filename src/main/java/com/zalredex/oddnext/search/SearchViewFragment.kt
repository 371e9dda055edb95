/*
 * Shows search results for the query stored in the fragment's arguments. onStart sets the toolbar
 * title and builds the adapter over recyclerItems. onResume publishes Loading and asks
 * SearchViewPresenter to search. The presenter's outcome comes back through onPublish or
 * onPublishError. The publish methods then switch between the empty view and the list and publish
 * Loaded. The adapter must exist before any result arrives, so onStart has to run before a result
 * is delivered.
 */
package com.zalredex.oddnext.search

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalredex.oddnext.R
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

import io.lanlerix.device.model.common.OddResource
import io.lanlerix.device.service.OddRxBus

class SearchViewFragment : PresentableSupportFragment() {
  companion object {
    /**
     * The query may be null. A null query makes onStart title the toolbar with the app name and
     * makes the presenter publish empty results without a request.
     */
    fun newInstance(query: String?): SearchViewFragment {
      val fragment = SearchViewFragment()
      val args = Bundle()
      args.putString(ARG_QUERY, query)

      fragment.arguments = args

      return fragment
    }

    /**
     * Prefixing the key with the class's simple name keeps it apart from other argument keys in
     * the same Bundle.
     */
    private val ARG_QUERY = SearchViewFragment::class.java.simpleName + ".ARG_QUERY"
  }

  /**
   * Assigned in onStart; publishEmptyResults and publishSearchResults use it, so a result
   * delivered before onStart would throw UninitializedPropertyAccessException.
   */
  private lateinit var adapter: OddRecyclerAdapter
  override val presenter: Presenter = SearchViewPresenter
  /**
   * The adapter shares this set, so it sees any change once notified; a linked set keeps insertion
   * order and drops duplicate resources.
   */
  private val recyclerItems = linkedSetOf<Any>()

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    OddRxBus.publish(HideToolbar(false))
    return inflater?.inflate(R.layout.fragment_search_view, container, false)
  }

  override fun onStart() {
    super.onStart()

    val color = ContextCompat.getColor(context, R.color.colorPrimary)

    // Bundle.getString with a default returns the app name when the query key is missing or holds
    // null.
    OddRxBus.publish(SetupToolbar(arguments.getString(ARG_QUERY, getString(R.string.app_name)), ColorDrawable(color)))

    val metrics = DisplayMetrics()
    // The screen width in pixels is handed to the adapter as its last argument.
    activity.windowManager.defaultDisplay.getMetrics(metrics)

    adapter = OddRecyclerAdapter(context, recyclerItems, fragmentManager, false, metrics.widthPixels)

    view.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

    view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
  }

  override fun onResume() {
    super.onResume()
    OddRxBus.publish(Loading())
    // The search reruns on every resume; the Loading published just before is paired with the
    // Loaded that either publish method sends.
    SearchViewPresenter.presentSearch(context, arguments.getString(ARG_QUERY))
  }

  override fun onPublish(result: PresenterSuccess) {
    // Only the two search result types are handled here; any other success goes to the base class.
    when(result) {
      is SearchViewPresenter.PresentSearchSuccess -> publishSearchResults(result.results)
      is SearchViewPresenter.PresentEmptyResults -> publishEmptyResults()
      else -> super.onPublish(result)
    }
  }

  override fun onPublishError(error: PresenterError) {
    // Bad responses and unauthorized errors become error prompts; other errors go to the base
    // class.
    when(error) {
      is BadResponseError -> OddRxBus.publish(DisplayErrorPrompt(error.e, "Unable to load data"))
      is UnauthorizedError -> OddRxBus.publish(DisplayErrorPrompt(error.e, "Unauthorized"))
      else -> super.onPublishError(error)
    }
  }

  private fun publishEmptyResults() {
    // The set is cleared and the adapter notified so no rows from an earlier search stay behind
    // the hidden list.
    recyclerItems.clear()
    adapter.notifyDataSetChanged()

    view.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
    view.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE

    OddRxBus.publish(Loaded())
  }

  private fun publishSearchResults(results: LinkedHashSet<OddResource>) {
    // Results are added to whatever the set already holds.
    recyclerItems.addAll(results)
    adapter.notifyDataSetChanged()

    view.findViewById<TextView>(R.id.empty).visibility = View.GONE
    view.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE

    OddRxBus.publish(Loaded())
  }
}
