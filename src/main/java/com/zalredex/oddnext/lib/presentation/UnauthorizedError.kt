package com.zalredex.oddnext.lib.presentation

/**
 * The server refused the request's credentials (status 401).
 */
data class UnauthorizedError(override val e: Throwable) : PresenterError
