package com.zalredex.oddnext.lib.presentation

import timber.log.Timber

/**
 * What a Presenter publishes to. The defaults only log what the implementation does not handle.
 */
interface Presentable {

    fun onPublish(result: PresenterSuccess) {
        Timber.w("Unhandled result: $result")
    }

    fun onPublishError(error: PresenterError) {
        Timber.e(error.e, "Unhandled error: $error")
    }
}
