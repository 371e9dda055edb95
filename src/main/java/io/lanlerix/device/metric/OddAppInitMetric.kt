/*
 * The app-start metric: action app:init with only the session id.
 */
package io.lanlerix.device.metric

import android.content.Context

class OddAppInitMetric(context: Context?, sessionId: String) : OddMetric(context, "app:init", sessionId)
