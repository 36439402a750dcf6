package com.renratro.android.obfuscated

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.CallbackFlowBuilder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Creates a flow whose values are sent from [block] through a [ProducerScope].
 *
 * @param block the builder function of the flow.
 */
public fun <T> callbackFlow(block: suspend ProducerScope<T>.() -> Unit): Flow<T> =
    CallbackFlowBuilder(block)

/**
 * Creates a flow backed by [block], which emits values through a [FlowCollector].
 *
 * @param block the builder function of the flow.
 */
public fun <T> flow(block: suspend FlowCollector<T>.() -> Unit): Flow<T> = SafeFlow(block)

/**
 * Creates a flow that emits only [value].
 */
public fun <T> singleValueFlow(value: T): Flow<T> =
    object : Flow<T> {
        // Every collect emits the value exactly once, so collecting twice emits it twice.
        override suspend fun collect(collector: FlowCollector<T>) {
            collector.emit(value)
        }
    }
