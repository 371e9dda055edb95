package com.zalredex.oddnext.lib.presentation

/**
 * A load failed: no response, or an error status other than 401.
 */
data class BadResponseError(override val e: Throwable) : PresenterError
