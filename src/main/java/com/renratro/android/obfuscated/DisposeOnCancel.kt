/*
 * A cancel handler that disposes the wrapped Disposable whenever handle or invoke runs, ignoring
 * the cause.
 */
package com.renratro.android.obfuscated

class DisposeOnCancel(
    private val disposable: Disposable
) : CancelHandler() {
    override fun handle(cause: Throwable?) {
        disposable.dispose()
    }

    override fun invoke(cause: Throwable?) {
        handle(cause)
    }
}
