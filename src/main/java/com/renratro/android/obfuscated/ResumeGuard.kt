/*
 * Records that a continuation was cancelled and lets exactly one caller claim its resumption.
 * Without a cause, a CancellationException naming the continuation is built. tryResume atomically
 * moves _resumed from 0 to 1, so only the first call returns true.
 */
package com.renratro.android.obfuscated

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation

internal class ResumeGuard(
    continuation: Continuation<*>,
    cause: Throwable?,
    cancellable: Boolean,
) : CancelledValue(
    cause ?: CancellationException("Continuation $continuation was cancelled normally"),
    cancellable,
) {
    @Volatile
    private var _resumed: Int = 0

    companion object {
        private val RESUMED_UPDATER: AtomicIntegerFieldUpdater<ResumeGuard> =
            AtomicIntegerFieldUpdater.newUpdater(ResumeGuard::class.java, "_resumed")
    }

    fun tryResume(): Boolean = RESUMED_UPDATER.compareAndSet(this, 0, 1)
}
