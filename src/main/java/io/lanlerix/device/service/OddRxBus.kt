package io.lanlerix.device.service

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * The app-wide event bus. Subscribers get each event published after they subscribe, on the
 * publishing thread.
 */
object OddRxBus {

    /**
     * Anything that travels on the bus.
     */
    interface OddRxBusEvent

    private val bus = SerializedSubject(PublishSubject.create<OddRxBusEvent>())

    val observable: Observable<OddRxBusEvent> = bus.asObservable()

    fun publish(event: OddRxBusEvent) = bus.onNext(event)
}
