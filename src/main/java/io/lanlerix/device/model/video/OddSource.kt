package io.lanlerix.device.model.video

/**
 * Where a video plays from. A LINEAR source is a scheduled stream, playable only while it is
 * broadcasting; a VOD source plays on demand.
 */
class OddSource(
        val url: String,
        val sourceType: SourceType,
        val broadcasting: Boolean,
        val mimeType: VideoMimeType) {

    enum class SourceType { LINEAR, VOD }

    enum class VideoMimeType(val mimeType: String) {
        DASH("application/dash+xml"),
        HLS("application/x-mpegURL"),
        MP4("video/mp4")
    }
}
