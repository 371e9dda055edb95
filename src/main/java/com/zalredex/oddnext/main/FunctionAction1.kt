/*
 * Adapts a Kotlin function to RxJava's Action1 and discards its result.
 */
package com.zalredex.oddnext.main

import rx.functions.Action1

internal class FunctionAction1<R>(private val function: (R) -> Any) : Action1<R> {

    override fun call(value: R) {
        function(value)
    }
}
