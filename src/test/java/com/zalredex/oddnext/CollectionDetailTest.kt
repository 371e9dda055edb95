/*
 * Checks what the collection detail screen shows in its header, featured tiles, entities and
 * nested collections, and how it prompts when a load fails. The helper viewAll taps a row's View
 * all button and waits for a new, loaded CollectionDetailFragment, so navigation can go from one
 * collection into a nested one. The failure tests publish a navigation event on OddRxBus directly,
 * so a collection with no tile on screen can still be opened.
 */
package com.zalredex.oddnext

import android.view.View
import android.widget.Button
import com.zalredex.oddnext.collectiondetail.CollectionDetailFragment
import com.zalredex.oddnext.lib.events.NavigateCollectionDetailView
import com.zalredex.oddnext.main.MainActivity
import io.lanlerix.device.model.common.OddIdentifier
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.service.OddRxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The collection detail's header, featured slider, entities and nested collections, and its
 * error prompts.
 */
class CollectionDetailTest : AppHarness() {

    /**
     * A nested collection opens one CollectionDetailFragment from another, so the wait compares
     * identity with the screen shown before the tap, not just its type.
     */
    private fun viewAll(list: Int, row: Int): CollectionDetailFragment {
        val previous = screen()
        list(list)!!.getChildAt(row).findViewById<Button>(R.id.odd_hydrated_collection_item_view_all_button).performClick()
        waitUntil("the collection") { screen() is CollectionDetailFragment && screen() !== previous && loaded() }
        return screen() as CollectionDetailFragment
    }

    private fun headerImage() = activity.findViewById<View>(R.id.odd_collection_header_image).visibility

    @Test
    fun collectionDetailShowsItsHeaderEntitiesAndNestedCollections() {
        launchHome()
        val archive = viewAll(R.id.main_fragment_recycler, 2)
        var rows = rows(R.id.fragment_collection_detail_recycler)
        // The header row holds the title, the description and the item count.
        assertEquals(listOf("Archive", "Earlier games, interviews and tapes", "4 items"), rows[0])
        assertEquals(View.VISIBLE, headerImage())
        assertEquals(listOf("Highlights", "View all", "Opening ceremony"), rows[1])
        // A video that cannot be played shows this note where other videos show a duration.
        assertEquals(listOf("Interview with the champion", "Not published for playback"), rows[2])
        assertEquals("Lost tape", rows[3].first())
        assertEquals(listOf("Coming soon", "View all"), rows[4])

        viewAll(R.id.fragment_collection_detail_recycler, 1)
        rows = rows(R.id.fragment_collection_detail_recycler)
        assertEquals("Opening ceremony", rows[0].first())
        assertEquals(listOf("Highlights", "The best moments of the games", "3 items"), rows[1])
        // Unlike the archive, the highlights header shows no image.
        assertEquals(View.GONE, headerImage())
        assertEquals(listOf("Relay final", "The 4 x 400 m relay final", "Not live"), rows[3])

        activity.onBackPressed()
        // Back returns the same archive instance, so the wait checks identity and waits for all
        // five rows to be bound again.
        waitUntil("the archive again") { screen() === archive && loaded() && rows(R.id.fragment_collection_detail_recycler).size == 5 }
        viewAll(R.id.fragment_collection_detail_recycler, 4)
        // A collection with no entities shows No items in its header.
        assertEquals(listOf("Coming soon", "Nothing here yet", "No items"), rows(R.id.fragment_collection_detail_recycler)[0])
    }

    @Test
    fun failedLoadPromptsAndContinueRestartsTheApp() {
        launchHome()
        // The server has no collection under this id, so the load fails.
        OddRxBus.publish(NavigateCollectionDetailView(OddIdentifier("missing", OddResourceType.COLLECTION), "Missing"))
        waitUntil("the error prompt") { snackbarText() == "Unable to load data" }

        // Continue finishes this activity and starts MainActivity afresh, rather than retrying the
        // load.
        clickSnackbarAction()
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun unauthorizedLoadPromptsUnauthorized() {
        launchHome()
        // After the server's token is changed, the load gives the Unauthorized prompt instead of
        // the generic one.
        server.token = "another-token"
        OddRxBus.publish(NavigateCollectionDetailView(OddIdentifier("highlights", OddResourceType.COLLECTION), "Highlights"))
        waitUntil("the error prompt") { snackbarText() == "Unauthorized" }
    }
}
