/*
 * Opens videos from the home screen into VideoDetailFragment and checks what the detail screen
 * shows and how its EMVideoView plays. The private helpers read views of the current activity by
 * id, and rotate sends a new orientation to the activity controller. Player positions come from
 * elapsed uptime, and network-backed steps are awaited with the harness's waitUntil and idle. The
 * last test swaps the Rx computation scheduler for a TestScheduler to control when metrics can be
 * emitted.
 */
package com.zalredex.oddnext

import android.content.res.Configuration
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.devbrackets.android.exomedia.listener.OnErrorListener
import com.devbrackets.android.exomedia.ui.widget.EMVideoView
import com.zalredex.oddnext.ui.fragment.VideoDetailFragment
import io.lanlerix.device.metric.OddVideoPlayingMetric
import io.lanlerix.device.service.OddRxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The video's details, its status, and local playback.
 */
class VideoDetailTest : AppHarness() {

    private fun player() = activity.findViewById<EMVideoView>(R.id.player_view)

    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Looks only one level down: each ViewGroup child of the player, such as its controls layout,
     * and that child's direct children. first throws NoSuchElementException when no Button carries
     * the label, so asking for "Play" while the video plays fails here.
     */
    private fun control(label: String) = (0 until player().childCount).map { player().getChildAt(it) }
            .filterIsInstance<android.view.ViewGroup>().flatMap { controls -> (0 until controls.childCount).map { controls.getChildAt(it) } }
            .first { it is Button && it.text == label }

    private fun rotate(orientation: String) {
        // The leading + applies the qualifier on top of the current ones instead of replacing them
        // all, so "land" and then "port" change only the orientation.
        RuntimeEnvironment.setQualifiers("+$orientation")
        // setQualifiers alone changes only the resources; configurationChange hands the new
        // configuration to the activity so it reacts as it would to a rotation.
        controller.configurationChange(Configuration(RuntimeEnvironment.getApplication().resources.configuration))
    }

    @Test
    fun onDemandVideoPlaysLocallyAndFillsTheScreenInLandscape() {
        launchHome()
        // The home list's second row holds a collection, and clicking the first item of its inner
        // recycler opens the video checked below.
        list(R.id.main_fragment_recycler)!!.getChildAt(1).findViewById<RecyclerView>(R.id.odd_hydrated_collection_item_recycler)
                .getChildAt(0).performClick()
        waitForScreen<VideoDetailFragment>()
        assertEquals("Opening ceremony", text(R.id.fragment_video_detail_title))
        assertEquals("The games begin", text(R.id.fragment_video_detail_description))
        // The regex accepts 16 or 17 July, and the text itself is the failure message, so a
        // mismatch shows what was displayed.
        assertTrue(text(R.id.fragment_video_detail_release_date), text(R.id.fragment_video_detail_release_date).matches(Regex("Released July 1[67], 2025")))
        // Before play is pressed, neither the linear status nor the player is visible.
        assertFalse(shown(R.id.fragment_video_detail_linear_status) || shown(R.id.player_view))

        activity.findViewById<View>(R.id.fragment_video_detail_thumbnail_play_button).performClick()
        assertFalse(shown(R.id.fragment_video_detail_image_container))
        assertTrue(shown(R.id.player_view))
        // The player fetches the playlist on its own thread and posts the result back, so playing
        // starts only after that round trip.
        waitUntil("playback") { player().isPlaying }
        // 60000 ms is the sum of the playlist's #EXTINF segment lengths; a playlist without
        // #EXT-X-ENDLIST would give 0.
        assertEquals(60000, player().duration)

        idle(Duration.ofSeconds(15))
        control("Previous").performClick()
        // After 15 s of play, one Previous press is expected near 5000 ms, with 100 ms allowed for
        // uptime passing. A second press must give exactly 0, because seekTo clamps a negative
        // target to 0.
        assertEquals(5000.0, player().currentPosition.toDouble(), 100.0)
        control("Previous").performClick()
        assertEquals(0, player().currentPosition)
        // The button's label follows the playing state, so control() finds it by its current text.
        control("Pause").performClick()
        assertFalse(player().isPlaying)
        control("Play").performClick()
        assertTrue(player().isPlaying)

        val drawer = activity.findViewById<DrawerLayout>(R.id.activity_main)
        rotate("land")
        // The check uses a bit mask because other system UI flags may be set alongside FULLSCREEN.
        assertTrue(player().systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
        assertFalse(shown(R.id.non_video_content))
        // Portrait must undo all three landscape changes: system UI flags back to 0, the drawer
        // unlocked and the other content shown.
        rotate("port")
        assertEquals(0, player().systemUiVisibility)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))
        assertTrue(shown(R.id.non_video_content))
    }

    /**
     * One catalog video per status: live, airing in the future, already aired, a source that
     * cannot be fetched, and one reported as unplayable.
     */
    @Test
    fun linearMissingAndBrokenSourcesShowTheirStatus() {
        launchHome()
        openVideo("live-final")
        assertEquals("Live now", text(R.id.fragment_video_detail_linear_status))
        assertTrue(shown(R.id.fragment_video_detail_thumbnail_play_button))
        assertFalse(shown(R.id.fragment_video_detail_thumbnail_not_broadcasting))

        openVideo("relay-final")
        // A 2099 air date is still to come, so there is nothing to play yet: the play button and
        // release date are hidden, and the not-broadcasting notice is shown. The day may be 27 or
        // 28, and the time is not checked.
        assertTrue(text(R.id.fragment_video_detail_linear_status).matches(Regex("Airs July 2[78], 2099 at .*")))
        assertFalse(shown(R.id.fragment_video_detail_thumbnail_play_button) || shown(R.id.fragment_video_detail_release_date))
        assertTrue(shown(R.id.fragment_video_detail_thumbnail_not_broadcasting))

        openVideo("marathon")
        // A past airing shows its date but still offers no play button.
        assertTrue(text(R.id.fragment_video_detail_linear_status).startsWith("Aired July 20, 2025 at "))
        assertFalse(shown(R.id.fragment_video_detail_thumbnail_play_button))

        openVideo("lost-tape")
        // This one fails only once play is pressed. The player's fetch gets a status of 400 or
        // more or an I/O error, so it calls its error listener instead of preparing.
        activity.findViewById<View>(R.id.fragment_video_detail_thumbnail_play_button).performClick()
        waitUntil("the playback error") { snackbarText() == "The video could not be played" }

        openVideo("interview")
        // Here the notice appears without pressing play, and the play button stays hidden.
        waitUntil("the unplayable notice") { snackbarText() == "This video can't be played" }
        assertFalse(shown(R.id.fragment_video_detail_thumbnail_play_button))
    }

    @Test
    fun playingMetricsComeFromTheMainThreadUntilAPlaybackError() {
        launchHome()
        openVideo("opening-ceremony")
        val clock = TestScheduler()
        // From here on, work put on the computation scheduler runs only when the test advances
        // this clock.
        RxJavaHooks.setOnComputationScheduler { clock }
        val onMainThread = CopyOnWriteArrayList<Boolean>()
        // Each OddVideoPlayingMetric posted on the bus records whether it arrived on the main
        // looper's thread.
        val metrics = OddRxBus.observable.ofType(OddVideoPlayingMetric::class.java)
                .subscribe { onMainThread.add(Looper.myLooper() == Looper.getMainLooper()) }
        try {
            activity.findViewById<View>(R.id.fragment_video_detail_thumbnail_play_button).performClick()
            waitUntil("playback") { player().isPlaying }
            clock.advanceTimeBy(10, TimeUnit.SECONDS)
            waitUntil("a playing metric") { onMainThread.isNotEmpty() }
            // Ten seconds of virtual time must have brought exactly one metric, delivered on the
            // main thread.
            assertEquals(listOf(true), onMainThread)

            // the stream fails: the player stops and tells its listener
            player().pause()
            (EMVideoView::class.java.getDeclaredField("onErrorListener").apply { isAccessible = true }.get(player()) as OnErrorListener).onError()
            // After the error, 30 more virtual seconds and an idle looper must add nothing,
            // leaving the count at the one metric from before.
            clock.advanceTimeBy(30, TimeUnit.SECONDS)
            idle()
            assertEquals(1, onMainThread.size)
        } finally {
            // These run even when an assert fails, so neither the bus subscriber nor the swapped
            // scheduler leaks into later tests.
            metrics.unsubscribe()
            RxJavaHooks.reset()
        }
    }
}
