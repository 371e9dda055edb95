package com.zalredex.oddnext.lib.presentation

/**
 * A result that a Presenter publishes to its Presentable.
 */
interface PresenterSuccess
