/*
 * A video:play metric naming the content, its video session and an optional title, without times.
 */
package io.lanlerix.device.metric

import android.content.Context

class OddVideoPlayMetric(context: Context?, contentType: String, contentId: String, sessionId: String, videoSessionId: String, title: String?) :
        OddMetric(context, "video:play", sessionId, contentType, contentId, videoSessionId, title)
