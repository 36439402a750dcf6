package com.renratro.android.obfuscated

/**
 * The camera screen's name for the one-shot main-thread timer (hides the intensity slider).
 */
typealias TimeoutHandler<T> = DelayedTimer<T>
