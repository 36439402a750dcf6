package com.renratro.android.obfuscated

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

/**
 * Creates a scope for [context], adding a new [Job] when the context does not already have one.
 */
fun scope(context: CoroutineContext): CoroutineScope {
    // A context that already has a Job keeps it, so cancelling the scope cancels that job;
    // otherwise a fresh Job makes the scope cancellable.
    val newContext = if (context[Job] == null) context + Job() else context
    return ContextScope(newContext)
}

/** Cancels this [CoroutineScope] with a [CancellationException] built from [message] and [cause]. */
fun CoroutineScope.cancel(message: String, cause: Throwable? = null): Unit =
    cancel(CancellationExceptions.create(message, cause))

/** Cancels the [Job] of this [CoroutineScope] with the given [cause]; fails if the scope has no job. */
fun CoroutineScope.cancel(cause: CancellationException) {
    coroutineContext[Job].let { job ->
        if (job == null) {
            // Throws IllegalStateException for a scope without a Job.
            error("Scope cannot be cancelled because it does not have a job: $this")
        } else {
            job.cancel(cause)
        }
    }
}

/**
 * Runs [block] in a new scope created from the calling coroutine's context and continuation.
 */
public suspend fun <R> scope(block: suspend CoroutineScope.() -> R): R =
    suspendCoroutineUninterceptedOrReturn { continuation ->
        val coroutine = ScopeCoroutine(continuation.context, continuation)
        // When block finishes without suspending, its result is returned directly; otherwise the
        // suspension marker is returned.
        startUndispatchedOrReturn(coroutine, coroutine, block)
    }

/**
 * Checks that the [Job] in this scope's context is still active.
 */
public fun CoroutineScope.ensureActive() {
    // Throws CancellationException if the job is cancelled; does nothing when the context has no
    // Job.
    coroutineContext.ensureActive()
}
