package io.lanlerix.device.handler

import android.app.Application
import android.content.Context
import android.util.Log
import io.lanlerix.device.metric.OddMetric
import io.lanlerix.device.request.OddHttp
import io.lanlerix.device.service.OddRxBus
import org.json.JSONObject
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * Sends each metric published on OddRxBus to the server's events endpoint, off the main thread. A
 * metric that can't be sent is logged and dropped.
 */
object OddMetricHandler {

    private var subscription: Subscription? = null

    /**
     * Enabling again replaces the earlier subscription, so each metric is sent once.
     */
    fun enable(application: Application) {
        subscription?.unsubscribe()
        subscription = OddRxBus.observable
                .ofType(OddMetric::class.java)
                .onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .subscribe { send(application, it) }
    }

    private fun send(context: Context, metric: OddMetric) {
        val event = JSONObject()
                .put("action", metric.action)
                .put("sessionId", metric.sessionId)
                .putOpt("contentType", metric.contentType)
                .putOpt("contentId", metric.contentId)
                .putOpt("videoSessionId", metric.videoSessionId)
                .putOpt("title", metric.title)
                .putOpt("elapsed", metric.elapsed)
                .putOpt("duration", metric.duration)
        try {
            OddHttp.send(context, "events", event.toString())
        } catch (e: Exception) {
            Log.w("OddMetricHandler", "Unable to send ${metric.action}", e)
        }
    }
}
