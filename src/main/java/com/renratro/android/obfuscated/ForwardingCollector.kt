/*
 * Adapts a Destination into a FlowCollector: each emitted value is handed to its send in the order
 * emit is called.
 */
package com.renratro.android.obfuscated

import kotlinx.coroutines.flow.FlowCollector

internal class ForwardingCollector<T>(
    @JvmField val collector: Destination<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.send(value)
    }
}
