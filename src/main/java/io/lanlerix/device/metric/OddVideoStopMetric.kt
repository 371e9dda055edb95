/*
 * A video:stop metric with content, video session and title, plus the elapsed time and duration in
 * milliseconds.
 */
package io.lanlerix.device.metric

import android.content.Context

class OddVideoStopMetric(context: Context?, contentType: String, contentId: String, sessionId: String, videoSessionId: String, title: String?,
        elapsed: Int, duration: Int) :
        OddMetric(context, "video:stop", sessionId, contentType, contentId, videoSessionId, title, elapsed, duration)
