/*
 * A view:load metric with content and title but no video session; title is passed by name to skip
 * that argument.
 */
package io.lanlerix.device.metric

import android.content.Context

class OddViewLoadMetric(context: Context?, contentType: String, contentId: String, sessionId: String, title: String?) :
        OddMetric(context, "view:load", sessionId, contentType, contentId, title = title)
