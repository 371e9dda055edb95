/*
 * A video:load metric naming the content, its video session and an optional title, without times.
 */
package io.lanlerix.device.metric

import android.content.Context

class OddVideoLoadMetric(context: Context?, contentType: String, contentId: String, sessionId: String, videoSessionId: String, title: String?) :
        OddMetric(context, "video:load", sessionId, contentType, contentId, videoSessionId, title)
