/*
 * Derives display and playback data from the content models: a nested-collection check, localized
 * release-date and duration text, a preferred playable source and a Cast MediaInfo. playableSource
 * is the shared step, because humanizedDuration, playableSourceUrl and mediaInfo all start from
 * the source it picks. Changing its DASH, then HLS, then video-source order therefore changes all
 * three. Localized text is read from string resources through OddNext.instance, so these helpers
 * need the application instance to be set up.
 */
package com.zalredex.oddnext.lib.extensions

import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import com.zalredex.oddnext.OddNext
import com.zalredex.oddnext.R
import com.zalredex.oddnext.lib.Constants
import io.lanlerix.device.model.OddCollection
import io.lanlerix.device.model.OddVideo
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.model.video.OddSource
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * True when at least one identifier under the given relationship is of collection type.
 */
fun OddCollection.hasNestedCollections(relationship: String) =
        this.getIdentifiersByRelationship(relationship).filter { it.type == OddResourceType.COLLECTION }.any()

fun OddVideo.humanizedReleaseDate(dateText: Int = R.string.release_date_text,
                                  format: Int = R.string.release_date_format): String? {
    val releaseDateFormat = OddNext.instance.getString(format)
    var result: String?
    val oddFormatText = Constants.DATE_PARSE
    // Any parse or format failure is logged and turns into a null result, so it is not propagated.
    try {
        val sdf = SimpleDateFormat(oddFormatText, Locale.US)
        sdf.timeZone = TimeZone.getDefault()
        val date = sdf.parse(releaseDate.toString())

        val outputFormat = SimpleDateFormat(releaseDateFormat, Locale.US)
        val formattedPublishedOn = outputFormat.format(date)
        result = OddNext.instance.getString(dateText, formattedPublishedOn)
    } catch (e: Exception) {
        Timber.w("Unable to parse '$releaseDate' with '$oddFormatText' to format '$releaseDateFormat'", e)
        result = null
    }

    return result
}

fun OddVideo.humanizedDuration(): String {
    val playableSource = playableSource()

    // Linear sources report their broadcast status text instead of a length. For other sources, a
    // non-positive duration yields an empty string.
    return when {
        playableSource == null -> ""

        playableSource.sourceType == OddSource.SourceType.LINEAR && playableSource.broadcasting ->
            OddNext.instance.getString(R.string.duration_linear_broadcasting_text)

        playableSource.sourceType == OddSource.SourceType.LINEAR && !playableSource.broadcasting ->
            OddNext.instance.getString(R.string.duration_linear_not_broadcasting_text)

        this.duration <= 0 -> ""

        // Include hours only when the duration is at least an hour
        this.duration / (1000 * 60 * 60) > 0  -> {
            val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            // The instant is shifted back by the zone's raw offset, so formatting in the local
            // zone shows the duration itself; for example, 5,430,000 ms gives 01:30:30.
            formatter.format(Date(this.duration.toLong() - TimeZone.getDefault().rawOffset))
        }

        else -> {
            val formatter = SimpleDateFormat("mm:ss", Locale.getDefault())
            formatter.format(Date(this.duration.toLong() - TimeZone.getDefault().rawOffset))
        }
    }
}

fun OddVideo.playableSourceUrl(): String? {
    val playableSource = playableSource()
    return playableSource?.url
}

fun OddVideo.playableSource(): OddSource? {
    // With no sources the result is null. Otherwise the first DASH source wins, then the first HLS
    // one, then the first video source, which may itself be null.
    return when (sources.isEmpty()) {
        true -> null
        else -> getSourcesByMimeType(OddSource.VideoMimeType.DASH).firstOrNull()
            ?: getSourcesByMimeType(OddSource.VideoMimeType.HLS).firstOrNull()
            ?: videoSources.firstOrNull()
    }
}

val OddVideo.mediaInfo: MediaInfo? get() {
    val playableSource = this.playableSource()

    return playableSource?.let {
        // Broadcasting sources are sent as live streams and everything else as buffered.
        val streamType = if (it.broadcasting) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED
        val imageData = images.firstOrNull()
        val mediaMetadata = MediaMetadata()

        // Inside this block it is the image; after the block, it refers to the source again for
        // the builder.
        imageData?.let {
            val webImage = WebImage(Uri.parse(it.url))
            mediaMetadata.addImage(webImage)
            mediaMetadata.addImage(webImage)
        }

        mediaMetadata.putString(MediaMetadata.KEY_TITLE, this.title)
        mediaMetadata.putString(MediaMetadata.KEY_STUDIO, OddNext.instance.getString(R.string.cast_studio_text))
        if (!this.description.isBlank()) mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, this.description)
        this.releaseDate?.let {
            val cal = Calendar.getInstance()
            cal.time = it
            mediaMetadata.putDate(MediaMetadata.KEY_RELEASE_DATE, cal)
        }

        // The source URL serves as the content identifier, and the video duration in milliseconds
        // serves as the stream duration.
        MediaInfo.Builder(it.url)
                .setStreamDuration(duration.toLong())
                .setContentType(it.mimeType.mimeType)
                .setStreamType(streamType)
                .setMetadata(mediaMetadata)
                .build()
    }
}
