package com.zalredex.oddnext.lib.presentation

import io.lanlerix.device.exception.OddRequestException
import timber.log.Timber

/**
 * Loads data and publishes the outcome to the one Presentable subscribed. Subscribing the same
 * Presentable again changes nothing. What is published while none is subscribed is dropped: the
 * fragments load again when they resume.
 */
abstract class Presenter {

    private var presentable: Presentable? = null

    fun subscribe(presentable: Presentable) {
        this.presentable = presentable
    }

    fun unsubscribe() {
        presentable = null
    }

    /**
     * Forgets the subscriber; presenters that keep state clear it too.
     */
    open fun reset() {
        unsubscribe()
    }

    protected fun publish(result: PresenterSuccess) {
        presentable?.onPublish(result) ?: Timber.w("No presentable for $result")
    }

    /**
     * A 401 response becomes an UnauthorizedError, any other failure a BadResponseError.
     */
    protected fun publishDataLoadError(e: Throwable) {
        val error = if ((e as? OddRequestException)?.statusCode == 401) UnauthorizedError(e) else BadResponseError(e)
        presentable?.onPublishError(error) ?: Timber.w(e, "No presentable for $error")
    }
}
