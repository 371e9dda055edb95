package io.lanlerix.device.request

/**
 * Receives the outcome of an OddRequest: the parsed result, or the failure (an OddRequestException
 * for a failed response).
 */
interface OddCallback<T> {
    fun onSuccess(entity: T)
    fun onFailure(exception: Exception)
}
