package io.lanlerix.device.model

import io.lanlerix.device.model.common.OddResource
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.model.video.OddSource
import java.util.Date

/**
 * duration is in milliseconds; releaseDate is null when the server gives none.
 */
class OddVideo(
        id: String,
        val title: String,
        val description: String,
        val images: List<OddImage>,
        val releaseDate: Date?,
        val duration: Int,
        val sources: List<OddSource>) : OddResource(id, OddResourceType.VIDEO) {

    /**
     * The sources that are plain video files (a video/ MIME type), not streaming manifests.
     */
    val videoSources: List<OddSource>
        get() = sources.filter { it.mimeType.mimeType.startsWith("video/") }

    fun getSourcesByMimeType(mimeType: OddSource.VideoMimeType): List<OddSource> =
            sources.filter { it.mimeType == mimeType }
}
