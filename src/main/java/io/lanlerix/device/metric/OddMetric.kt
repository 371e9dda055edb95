package io.lanlerix.device.metric

import android.content.Context
import io.lanlerix.device.service.OddRxBus

/**
 * A metric event, published on OddRxBus; OddMetricHandler sends it to the server as its action and
 * the fields that are set. elapsed and duration are in milliseconds.
 */
abstract class OddMetric(
        val context: Context?,
        val action: String,
        val sessionId: String,
        val contentType: String? = null,
        val contentId: String? = null,
        val videoSessionId: String? = null,
        val title: String? = null,
        val elapsed: Int? = null,
        val duration: Int? = null) : OddRxBus.OddRxBusEvent
