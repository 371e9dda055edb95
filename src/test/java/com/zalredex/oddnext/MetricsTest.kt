/*
 * Follows one viewing from home through a collection into the video's playback, and leaves it with
 * back. It then checks that the expected metric events reached the server, each carrying the app's
 * session id. The video events also share one video session id, and the stop event reports the
 * video's duration.
 */
package com.zalredex.oddnext

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.devbrackets.android.exomedia.ui.widget.EMVideoView
import com.zalredex.oddnext.collectiondetail.CollectionDetailFragment
import com.zalredex.oddnext.ui.fragment.VideoDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The metrics that the screens publish reach the server, with the app's session id.
 */
class MetricsTest : AppHarness() {

    @Test
    fun metricsOfAViewingReachTheServer() {
        launchHome()
        list(R.id.main_fragment_recycler)!!.getChildAt(1).findViewById<Button>(R.id.odd_hydrated_collection_item_view_all_button).performClick()
        waitForScreen<CollectionDetailFragment>()
        // This child opens the opening-ceremony video, as the expected events show.
        list(R.id.fragment_collection_detail_recycler)!!.getChildAt(2).performClick()
        waitForScreen<VideoDetailFragment>()
        activity.findViewById<View>(R.id.fragment_video_detail_thumbnail_play_button).performClick()
        val player = activity.findViewById<EMVideoView>(R.id.player_view)
        waitUntil("playback") { player.isPlaying }
        // while playing, a playing metric every ten seconds
        waitUntil("a playing metric") { server.events.any { it.getString("action") == "video:playing" } }
        // Leaving the screen with back is what sends the video's stop metric.
        activity.onBackPressed()

        val expected = listOf("app:init", "view:load view home", "view:load collection highlights",
                "view:load video opening-ceremony", "video:load video opening-ceremony",
                "video:play video opening-ceremony", "video:playing video opening-ceremony", "video:stop video opening-ceremony")
        // Each event is reduced to "action contentType contentId". optString gives an empty string
        // for a missing field, and trim drops the trailing space, so app:init reads as just its
        // action.
        fun recorded() = server.events.map { listOf(it.getString("action"), it.optString("contentType"), it.optString("contentId")).joinToString(" ").trim() }
        waitUntil("the metrics") { recorded().containsAll(expected) }
        assertEquals(setOf(OddNext.sessionId), server.events.map { it.getString("sessionId") }.toSet())
        val video = server.events.filter { it.getString("action").startsWith("video:") }
        assertEquals(1, video.map { it.getString("videoSessionId") }.toSet().size)
        // The stop event reports 60000, the video's duration in milliseconds.
        assertEquals(60000, video.first { it.getString("action") == "video:stop" }.getInt("duration"))
    }
}
