/*
 * A video:playing metric with content, video session and title, plus the elapsed time and duration
 * in milliseconds.
 */
package io.lanlerix.device.metric

import android.content.Context

class OddVideoPlayingMetric(context: Context?, contentType: String, contentId: String, sessionId: String, videoSessionId: String, title: String?,
        elapsed: Int, duration: Int) :
        OddMetric(context, "video:playing", sessionId, contentType, contentId, videoSessionId, title, elapsed, duration)
