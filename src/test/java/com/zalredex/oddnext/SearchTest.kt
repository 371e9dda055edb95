/*
 * Checks search from the toolbar's search view. A matching query lists its results; a query with
 * no match shows the empty text and hides the list. Each submitted query brings up a new search
 * fragment, which the helper awaitSearch waits for.
 */
package com.zalredex.oddnext

import android.support.v7.widget.SearchView
import android.view.View
import com.zalredex.oddnext.search.SearchViewFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * A query in the toolbar's search view lists the matches; no match shows the empty text.
 */
class SearchTest : AppHarness() {

    /**
     * A second search replaces one SearchViewFragment with another, so the wait compares identity
     * with the one shown before.
     */
    private fun awaitSearch(previous: SearchViewFragment?): SearchViewFragment {
        waitUntil("the search results") { screen() is SearchViewFragment && screen() !== previous && loaded() }
        return screen() as SearchViewFragment
    }

    @Test
    fun searchListsMatchesOrTheEmptyText() {
        launchHome()
        val searchView = toolbarMenu().findItem(R.id.action_search).actionView as SearchView

        // An upper-case query still matches the titles, so matching does not depend on case.
        searchView.setQuery("FINAL", true)
        val results = awaitSearch(null)
        assertEquals(listOf("100 m final, live", "Relay final"), rows(R.id.recycler_view).map { it.first() })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty).visibility)

        searchView.setQuery("curling", true)
        awaitSearch(results)
        // With no match, the empty text shows and the results list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recycler_view).visibility)
    }
}
