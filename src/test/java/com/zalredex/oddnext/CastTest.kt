/*
 * Checks the cast options that the shared CastContext reads, then walks one cast session through
 * the video detail screen. The session is started from the media route menu item, and the open
 * video is queued through the play button's popup. The queue is then viewed, and the session is
 * ended to get local playback back. The helper queue always reads the popup window that opened
 * last, so each call needs the video detail screen shown, and a session running for the queue
 * actions to appear. The CastContext's session manager is shared by every step, so the remote
 * media status still holds the queue built earlier when it is read.
 */
package com.zalredex.oddnext

import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.devbrackets.android.exomedia.ui.widget.EMVideoView
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.common.images.WebImage
import com.zalredex.oddnext.expandedcontrols.ExpandedControlsActivity
import com.zalredex.oddnext.queue.ui.QueueListViewActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The cast options, and a cast session started and ended by tapping the cast button.
 */
class CastTest : AppHarness() {

    /**
     * Text found in the content view after the media route item is first chosen; a tap on the
     * content view's last child removes it.
     */
    private val introduction = "Touch to cast videos to your TV"

    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content)

    /**
     * Depth-first: the view itself if it is a ListView, else the first ListView found among a
     * ViewGroup's children in child order, else null.
     */
    private fun listIn(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { listIn(group.getChildAt(it)) }.firstOrNull() }

    /**
     * Taps the play button, which opens the queue popup, and chooses the action; gives the popup's
     * actions.
     */
    private fun queue(action: String): List<String> {
        activity.findViewById<View>(R.id.fragment_video_detail_thumbnail_play_button).performClick()
        idle()
        // The popup's list may sit deep inside its content view, so it is searched for; if no
        // popup list is found, !! fails the test here.
        val list = listIn(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        // The titles are read before the click, so the returned list shows what the popup offered,
        // not what it offers afterwards.
        val actions = (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).title.toString() }
        // The position comes from the offered titles, so the chosen action must be one of them.
        list.performItemClick(null, actions.indexOf(action), 0)
        idle()
        return actions
    }

    @Test
    fun optionsComeFromTheProviderThatTheManifestNames() {
        val media = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).castOptions.let {
            assertEquals("CC1AD845", it.receiverApplicationId)
            it.castMediaOptions
        }
        assertEquals(ExpandedControlsActivity::class.java.name, media.expandedControllerActivityClassName)
        assertEquals(ExpandedControlsActivity::class.java.name, media.notificationOptions.targetActivityClassName)
        // The order matters: compatActionIndices below index into this list.
        assertEquals(listOf(MediaIntentReceiver.ACTION_SKIP_NEXT, MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_STOP_CASTING),
                media.notificationOptions.actions)
        // Indices 1 and 2 pick ACTION_TOGGLE_PLAYBACK and ACTION_STOP_CASTING out of the three
        // actions for the compact notification.
        assertArrayEquals(intArrayOf(1, 2), media.notificationOptions.compatActionIndices)

        val picker = media.imagePicker
        val two = MediaMetadata().apply { addImage(WebImage(Uri.parse("http://a"))); addImage(WebImage(Uri.parse("http://b"))) }
        val one = MediaMetadata().apply { addImage(WebImage(Uri.parse("http://a"))) }
        // The first argument of ImageHints is the image type: with type 0 the first image is
        // picked.
        assertEquals("http://a", picker.onPickImage(two, ImageHints(0, 0, 0)).url.toString())
        // With type 1 and two images, the second image is picked.
        assertEquals("http://b", picker.onPickImage(two, ImageHints(1, 0, 0)).url.toString())
        // With type 1 and only one image, that image is picked.
        assertEquals("http://a", picker.onPickImage(one, ImageHints(1, 0, 0)).url.toString())
        // With no images at all, a bundled placeholder url comes back instead of null.
        assertTrue(picker.onPickImage(MediaMetadata(), ImageHints(1, 0, 0)).url.toString().endsWith("placeholder_grayscale_1x1.jpg"))
    }

    @Test
    fun aSessionQueuesVideosRemotelyAndItsEndBringsBackLocalPlay() {
        launchHome()
        val sessions = CastContext.getSharedInstance(activity).sessionManager
        // The queue action stays hidden until a session is running.
        assertFalse(toolbarMenu().findItem(R.id.action_show_queue).isVisible)
        openVideo("opening-ceremony")

        toolbarMenu().performIdentifierAction(R.id.media_route_menu_item, 0)
        idle()
        assertTrue(texts(content()).contains(introduction))
        // Once the overlay's text is gone and the queue action shows, the session is taken as
        // started.
        content().getChildAt(content().childCount - 1).performClick()
        assertFalse(texts(content()).contains(introduction))
        assertTrue(toolbarMenu().findItem(R.id.action_show_queue).isVisible)

        // With an empty queue, only two actions are offered, and Play now starts the expanded
        // controls.
        assertEquals(listOf("Play now", "Add to queue"), queue("Play now"))
        assertEquals(ExpandedControlsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Once the queue holds an item, Play next is offered as well.
        assertEquals(listOf("Play now", "Play next", "Add to queue"), queue("Add to queue"))
        assertEquals("Item added to the queue", ShadowToast.getTextOfLatestToast())
        queue("Play next")
        assertEquals("Item will play next", ShadowToast.getTextOfLatestToast())
        queue("Play now")
        // The expanded controls are built from the intent that the last Play now started, so their
        // title is the video's.
        val expanded = Robolectric.buildActivity(ExpandedControlsActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        assertEquals("Opening ceremony", expanded.get().title)
        var status = sessions.currentCastSession.remoteMediaClient.mediaStatus
        // Items are numbered in the order they were loaded: Play now gives [1], Add to queue gives
        // [1, 2], and Play next puts 3 after the current item, giving [1, 3, 2]. The last Play now
        // puts 4 ahead of 1 and makes it current.
        assertEquals(listOf(4, 1, 3, 2), status.queueItems.map { it.itemId })
        assertEquals(4, status.currentItemId)

        toolbarMenu().performIdentifierAction(R.id.action_show_queue, 0)
        val queueScreen = Robolectric.buildActivity(QueueListViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val titles = (queueScreen.get().window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView).adapter
        // The queue screen lists one title for each of the four queue items.
        assertEquals(List(4) { "Opening ceremony" }, (0 until titles.count).map { titles.getItem(it) })

        // Choosing the route item again ends the session, so the queue action hides and the play
        // button plays locally again.
        toolbarMenu().performIdentifierAction(R.id.media_route_menu_item, 0)
        idle()
        assertFalse(toolbarMenu().findItem(R.id.action_show_queue).isVisible)
        activity.findViewById<View>(R.id.fragment_video_detail_thumbnail_play_button).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.player_view).visibility)

        // The ended session's queue is detached: the next session reloads it with the item appended.
        toolbarMenu().performIdentifierAction(R.id.media_route_menu_item, 0)
        idle()
        assertFalse(texts(content()).contains(introduction))
        // The new session starts with only two actions offered, yet it reloads the old four items,
        // which is why five are counted.
        assertEquals(listOf("Play now", "Add to queue"), queue("Add to queue"))
        status = sessions.currentCastSession.remoteMediaClient.mediaStatus
        assertEquals(5, status.queueItems.size)
        assertEquals(status.queueItems.last().itemId, status.currentItemId)
        // These activities were built by hand, so each is taken through pause, stop and destroy
        // before the test ends.
        listOf(expanded, queueScreen).forEach { it.pause().stop().destroy() }
    }

    @Test
    fun aSessionStartedDuringLocalPlayPausesThePlayer() {
        launchHome()
        openVideo("opening-ceremony")
        activity.findViewById<View>(R.id.fragment_video_detail_thumbnail_play_button).performClick()
        val player = activity.findViewById<EMVideoView>(R.id.player_view)
        // Playback starts asynchronously, so it is polled for rather than asserted at once.
        waitUntil("playback") { player.isPlaying }

        toolbarMenu().performIdentifierAction(R.id.media_route_menu_item, 0)
        idle()
        // Starting a session pauses the local player.
        assertFalse(player.isPlaying)
        // The stop metric is polled for, because it reaches the server only after the pause.
        waitUntil("the stop metric") { server.events.any { it.getString("action") == "video:stop" } }
    }
}
