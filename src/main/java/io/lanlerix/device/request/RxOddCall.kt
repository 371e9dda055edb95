package io.lanlerix.device.request

import rx.Observable
import rx.functions.Action1

object RxOddCall {

    /**
     * An Observable that, on each subscription, hands the action a callback: a success emits the
     * result and completes, a failure ends in onError.
     */
    fun <T> observableFrom(action: Action1<OddCallback<T>>): Observable<T> = Observable.create { subscriber ->
        action.call(object : OddCallback<T> {
            override fun onSuccess(entity: T) {
                subscriber.onNext(entity)
                subscriber.onCompleted()
            }

            override fun onFailure(exception: Exception) {
                subscriber.onError(exception)
            }
        })
    }
}
