/*
 * Walks the drawer through a video, a collection, Home and a promotion, then pops every screen
 * with back until the activity finishes.
 */
package com.zalredex.oddnext

import com.zalredex.oddnext.collectiondetail.CollectionDetailFragment
import com.zalredex.oddnext.main.MainViewFragment
import com.zalredex.oddnext.ui.fragment.VideoDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The drawer opens what it lists, Home returns to the main view, back pops detail screens.
 */
class DrawerAndBackTest : AppHarness() {

    @Test
    fun drawerItemsOpenTheirScreensAndBackPopsThem() {
        launchHome()
        chooseDrawerItem("100 m final, live")
        waitForScreen<VideoDetailFragment>()
        chooseDrawerItem("Highlights")
        // The title argument is stored under the fragment's class name plus ".TITLE".
        assertEquals("Highlights", waitForScreen<CollectionDetailFragment>().arguments!!.getString(CollectionDetailFragment::class.java.name + ".TITLE"))
        assertEquals("Highlights", activity.supportActionBar!!.title)
        chooseDrawerItem("Home")
        waitForScreen<MainViewFragment>()
        chooseDrawerItem("Season pass")
        // A promotion opens no screen, so only a snackbar shows.
        assertEquals("Unknown Resource Clicked", snackbarText())

        // The stack is main, video, collection, main; Season pass added nothing, so the first back
        // lands on the collection.
        activity.onBackPressed()
        waitForScreen<CollectionDetailFragment>()
        activity.onBackPressed()
        waitForScreen<VideoDetailFragment>()
        activity.onBackPressed()
        waitForScreen<MainViewFragment>()
        // At the first main view, back still leaves the activity open, and one more back finishes
        // it.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
