/*
 * Checks the rules the screens rest on, without going through any screen. These rules are what the
 * SDK makes of the server's answers, which source gets played, how durations are shown, what is
 * handed to the cast receiver, and how a blank search is handled. The helper fetch turns an
 * enqueued SDK request into a blocking call, so the responses can be asserted in order. The helper
 * failure builds on fetch to read the status of a failed request. The helper video builds an
 * OddVideo locally with one source per given mime type, so each rule can be fed exact inputs.
 */
package com.zalredex.oddnext

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.zalredex.oddnext.lib.extensions.humanizedDuration
import com.zalredex.oddnext.lib.extensions.mediaInfo
import com.zalredex.oddnext.lib.extensions.playableSource
import com.zalredex.oddnext.lib.presentation.Presentable
import com.zalredex.oddnext.lib.presentation.PresenterSuccess
import com.zalredex.oddnext.search.SearchViewPresenter
import io.lanlerix.device.exception.OddRequestException
import io.lanlerix.device.model.OddCollection
import io.lanlerix.device.model.OddPromotion
import io.lanlerix.device.model.OddVideo
import io.lanlerix.device.model.OddView
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.model.video.OddSource
import io.lanlerix.device.model.video.OddSource.VideoMimeType
import io.lanlerix.device.request.OddRequest
import io.lanlerix.device.request.RxOddCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * The rules that the screens rest on: what the SDK makes of the server's answers, which source
 * plays, how durations read.
 */
class ContentRulesTest : AppHarness() {

    /**
     * The callback-style request is wrapped in an Observable, and the first item is blocked for.
     * An error the request reports is thrown from first(), which is how failure reads its status.
     * With the default empty include, no included resources are asked for.
     */
    private fun <T> fetch(type: OddResourceType, id: String, include: String = ""): T =
            RxOddCall.observableFrom<T> { callback ->
                OddRequest.Builder(RuntimeEnvironment.getApplication(), type).resourceId(id).include(include).build().enqueueRequest(callback)
            }.toBlocking().first()

    /**
     * Gives null when the fetch succeeds, else the status code of the OddRequestException; any
     * other exception propagates.
     */
    private fun failure(type: OddResourceType, id: String) =
            try {
                fetch<Any>(type, id)
                null
            } catch (e: OddRequestException) {
                e.statusCode
            }

    private fun video(sourceType: OddSource.SourceType, broadcasting: Boolean, duration: Int, vararg mimeTypes: VideoMimeType) =
            OddVideo("v", "Title", "", emptyList(), null, duration, mimeTypes.map { OddSource("http://$it", sourceType, broadcasting, it) })

    @Test
    fun includedResourcesFollowTheirRelationshipOrder() {
        val view = fetch<OddView>(OddResourceType.VIEW, "home", "main")
        // The included resources come back in the order of the relationship's identifiers,
        // whatever their type.
        assertEquals(listOf("highlights", "archive", "live-final", "season-pass"), view.getIncludedByRelationship("main").map { it.id })
        assertEquals(listOf(OddCollection::class, OddCollection::class, OddVideo::class, OddPromotion::class),
                view.getIncludedByRelationship("main").map { it::class })
        // featured was not asked for: of its three, only those that main brought are included
        assertEquals(3, view.getIdentifiersByRelationship("featured").size)
        assertEquals(listOf("highlights", "season-pass"), view.getIncludedByRelationship("featured").map { it.id })

        val video = fetch<OddVideo>(OddResourceType.VIDEO, "opening-ceremony")
        assertEquals(60000, video.duration)
        assertEquals(OddSource.SourceType.VOD, video.sources.single().sourceType)
        assertTrue(video.sources.single().url.endsWith("/media/opening-ceremony.m3u8"))
    }

    @Test
    fun failedResponsesCarryTheirStatus() {
        // An unknown id gives 404.
        assertEquals(404, failure(OddResourceType.COLLECTION, "missing"))
        server.token = "another-token"
        // A mismatched token gives 401.
        assertEquals(401, failure(OddResourceType.COLLECTION, "highlights"))
    }

    @Test
    fun theSourceToPlayIsDashThenHlsThenAVideoFile() {
        val vod = OddSource.SourceType.VOD
        // MP4 is listed first here, yet DASH wins: the preference goes by mime type, not by list
        // order.
        assertEquals(VideoMimeType.DASH, video(vod, false, 0, VideoMimeType.MP4, VideoMimeType.HLS, VideoMimeType.DASH).playableSource()!!.mimeType)
        assertEquals(VideoMimeType.HLS, video(vod, false, 0, VideoMimeType.MP4, VideoMimeType.HLS).playableSource()!!.mimeType)
        assertEquals(VideoMimeType.MP4, video(vod, false, 0, VideoMimeType.MP4).playableSource()!!.mimeType)
        // A video with no sources has nothing to play and gives null.
        assertNull(video(vod, false, 0).playableSource())
    }

    @Test
    fun durationsReadAsLiveOrAsClockTime() {
        val hls = VideoMimeType.HLS
        // A linear source reads Live while broadcasting and Not live otherwise; its duration is
        // ignored.
        assertEquals("Live", video(OddSource.SourceType.LINEAR, true, 60000, hls).humanizedDuration())
        assertEquals("Not live", video(OddSource.SourceType.LINEAR, false, 60000, hls).humanizedDuration())
        // A duration of zero reads as an empty string.
        assertEquals("", video(OddSource.SourceType.VOD, false, 0, hls).humanizedDuration())
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, so it reads 01:02:05.
        assertEquals("01:02:05", video(OddSource.SourceType.VOD, false, 3725000, hls).humanizedDuration())
        // Under an hour, the hours are dropped: 65000 ms reads 01:05.
        assertEquals("01:05", video(OddSource.SourceType.VOD, false, 65000, hls).humanizedDuration())
    }

    @Test
    fun castMediaIsLiveOnlyWhileBroadcasting() {
        // Only a broadcasting linear source gives a live stream type; the title is copied into the
        // cast metadata.
        val live = video(OddSource.SourceType.LINEAR, true, 0, VideoMimeType.HLS).mediaInfo!!
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, live.streamType)
        assertEquals("Title", live.metadata.getString(MediaMetadata.KEY_TITLE))
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, video(OddSource.SourceType.VOD, false, 0, VideoMimeType.DASH).mediaInfo!!.streamType)
        // With no playable source there is no media info at all.
        assertNull(video(OddSource.SourceType.VOD, false, 0).mediaInfo)
    }

    @Test
    fun aBlankSearchHasNoResultsAndSendsNoRequest() {
        // Every result the presenter publishes is collected here.
        val published = mutableListOf<PresenterSuccess>()
        SearchViewPresenter.subscribe(object : Presentable {
            override fun onPublish(result: PresenterSuccess) {
                published.add(result)
            }
        })
        SearchViewPresenter.presentSearch(RuntimeEnvironment.getApplication(), "   ")
        SearchViewPresenter.reset()
        // single() also proves that exactly one result was published for the blank query.
        assertTrue(published.single() is SearchViewPresenter.PresentEmptyResults)
        // The query is only blanks, so the empty result is published without any request reaching
        // the server.
        assertTrue(server.requests.isEmpty())
    }
}
