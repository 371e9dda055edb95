/*
 * Checks the splash start-up and the home view it leads to. Covered are the spinner's timing, the
 * requests sent, the list items and rows, and the drawer entries with their icons. Pull to
 * refresh, a view without collections, and a failed start that is retried after the server returns
 * are also covered. Fragment lifecycle callbacks record the list's item count when the loading
 * spinner resumes and when it is destroyed, which shows when it is shown and removed relative to
 * the data.
 */
package com.zalredex.oddnext

import android.support.v4.app.Fragment
import android.util.Log
import android.support.v4.app.FragmentManager
import android.support.v4.widget.SwipeRefreshLayout
import com.zalredex.oddnext.lib.data.FeaturedResources
import com.zalredex.oddnext.lib.data.HydratedCollection
import com.zalredex.oddnext.lib.events.NavigateMainView
import com.zalredex.oddnext.lib.ui.OddRecyclerAdapter
import com.zalredex.oddnext.main.LoadingSpinnerFragment
import com.zalredex.oddnext.main.MainViewFragment
import io.lanlerix.device.model.OddPromotion
import io.lanlerix.device.model.OddVideo
import io.lanlerix.device.service.OddRxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The splash loads the config and the homepage view, which the main view shows.
 */
class HomeTest : AppHarness() {

    @Test
    fun homeShowsTheHomepageViewWithItsDrawerItems() {
        // Each entry records the list's item count at that moment; while the list is missing, the
        // count reads as null.
        val spinner = mutableListOf<String>()
        launch().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                if (f is LoadingSpinnerFragment) spinner.add("shown with ${list(R.id.main_fragment_recycler)?.adapter?.itemCount} items")
            }

            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (f is LoadingSpinnerFragment) spinner.add("gone with ${list(R.id.main_fragment_recycler)?.adapter?.itemCount} items")
            }
        }, false)
        waitUntil("the home view") { loaded() && (list(R.id.main_fragment_recycler)?.childCount ?: 0) > 0 }

        // The spinner shows before any item is bound and goes only once all five items are in the
        // list.
        assertEquals(listOf("shown with 0 items", "gone with 5 items"), spinner)

        assertEquals("OddNext", activity.supportActionBar!!.title)
        assertTrue(activity.supportActionBar!!.isShowing)
        // The home view is asked for with featured and main included; %2C is the encoded comma.
        assertTrue(server.requests.containsAll(listOf("/config", "/views/home?include=featured%2Cmain")))
        val items = (list(R.id.main_fragment_recycler)!!.adapter as OddRecyclerAdapter).items.toList()
        assertEquals(listOf("opening-ceremony", "highlights", "season-pass"), (items[0] as FeaturedResources).resources.map { it.id })
        assertEquals(listOf("highlights", "archive"), items.subList(1, 3).map { (it as HydratedCollection).collection.id })
        // The list items are the featured resources, then two collections, then a video and a
        // promotion.
        assertTrue(items[3] is OddVideo && items[4] is OddPromotion)
        val rows = rows(R.id.main_fragment_recycler)
        // a row shows the collection's featured tiles, else its entities
        assertEquals(listOf("Highlights", "View all", "Opening ceremony"), rows[1])
        assertEquals(listOf("Archive", "View all", "Highlights", "Interview with the champion"), rows[2])
        // A live video row shows its title, its description and Live.
        assertEquals(listOf("100 m final, live", "Broadcasting now from the stadium", "Live"), rows[3])

        assertEquals(listOf("Home", "Highlights", "Archive", "100 m final, live", "Season pass"), drawerTitles())
        // Drawer icons follow the resource type: collection, video and promotion each have their
        // own.
        assertEquals(R.drawable.ic_featured_play_list_black_24px, shadowOf(drawerItem("Archive").icon).createdFromResId)
        assertEquals(R.drawable.ic_featured_video_black_24px, shadowOf(drawerItem("100 m final, live").icon).createdFromResId)
        assertEquals(R.drawable.ic_call_to_action_black_24px, shadowOf(drawerItem("Season pass").icon).createdFromResId)
    }

    @Test
    fun pullToRefreshReloadsTheView() {
        launchHome()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.fragment_main)
        // mListener is a private field of SwipeRefreshLayout; calling it directly acts as a swipe
        // would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        val viewRequests = server.requests.count { it.startsWith("/views/home") }
        // Refreshing is set first, so the wait below ends only when the app turns it off after
        // reloading.
        refresh.isRefreshing = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

        waitUntil("the view reloaded") { !refresh.isRefreshing }
        // The reload is shown by a higher count of home view requests than before.
        assertTrue(server.requests.count { it.startsWith("/views/home") } > viewRequests)
        assertEquals(5, list(R.id.main_fragment_recycler)!!.adapter!!.itemCount)
    }

    @Test
    fun aViewWithoutCollectionsLoads() {
        launchHome()
        val home = screen()
        OddRxBus.publish(NavigateMainView("offers"))
        // The new main view replaces the home one, so the wait compares identity, not just type.
        waitUntil("the offers view") { screen() is MainViewFragment && screen() !== home && loaded() }
        // The promotion row has only a title and a description, with no duration text.
        assertEquals(listOf("Season pass", "Every event of the season"), rows(R.id.main_fragment_recycler).last())
    }

    @Test
    fun splashLogsTheFailureAndRetriesOnceTheServerIsBack() {
        // With the server stopped, the splash fails to fetch. The finally block restarts the
        // server even if the wait fails, so the retry below has a server.
        server.stop()
        try {
            launch()
            waitUntil("the failure snackbar") { snackbarText() == "Unable to start the app" }
        } finally {
            server.start()
        }
        assertFalse(screen() is MainViewFragment)
        // the error line carries the failure's stack trace
        assertTrue(ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg.startsWith("failed to fetch homepage\n") })

        // The snackbar's action retries, and now reaches the main view.
        clickSnackbarAction()
        waitUntil("the home view") { screen() is MainViewFragment && loaded() }
    }
}
