/*
 * Checks the featured slider on the home screen: what each slide shows, and what a tap on its
 * image opens. The helper slide moves the pager to a position and reads the view of the fragment
 * that the pager's adapter holds there. Later taps therefore act on the slide that is actually
 * shown.
 */
package com.zalredex.oddnext

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.zalredex.oddnext.main.MainViewFragment
import com.zalredex.oddnext.ui.fragment.VideoDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Each slide shows its title and image, with the play icon for videos; tapping the image
 * opens the resource.
 */
class FeaturedSliderTest : AppHarness() {

    /**
     * The pager is moved first so the slide gets created. Calling instantiateItem for a position
     * the pager already holds hands back that slide's fragment.
     */
    private fun slide(pager: ViewPager, position: Int): View {
        pager.currentItem = position
        idle()
        return pager.adapter!!.instantiateItem(pager, position).let { (it as android.support.v4.app.Fragment).view!! }
    }

    @Test
    fun slidesShowTheirResourceAndOpenItOnTap() {
        launchHome()
        val pager = activity.findViewById<ViewPager>(R.id.odd_featured_resources_item_pager)
        // There is one tab for each of the three featured resources.
        assertEquals(3, activity.findViewById<TabLayout>(R.id.odd_featured_resources_item_tabs).tabCount)

        val collection = slide(pager, 1)
        assertEquals(listOf("Highlights"), texts(collection))
        // A collection slide hides the play icon; only video slides show it.
        assertEquals(View.GONE, collection.findViewById<View>(R.id.fragment_featured_resource_slide_play_icon).visibility)
        slide(pager, 2).findViewById<ImageView>(R.id.fragment_featured_resource_slide_image).performClick()
        // The third slide is the promotion, which no screen handles.
        assertEquals("Unknown Resource Clicked", snackbarText())

        val video = slide(pager, 0)
        assertEquals(listOf("Opening ceremony"), texts(video))
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.fragment_featured_resource_slide_play_icon).visibility)
        video.findViewById<ImageView>(R.id.fragment_featured_resource_slide_image).performClick()
        // Tapping a video slide's image opens the video detail, and back returns to the main view.
        waitForScreen<VideoDetailFragment>()
        activity.onBackPressed()
        waitForScreen<MainViewFragment>()
    }
}
