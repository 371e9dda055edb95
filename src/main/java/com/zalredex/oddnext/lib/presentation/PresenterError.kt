package com.zalredex.oddnext.lib.presentation

/**
 * A failure that a Presenter publishes to its Presentable, with its cause.
 */
interface PresenterError {
    val e: Throwable
}
