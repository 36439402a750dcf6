/*
 * A scope whose context is always empty, so it carries no Job; the cancel extensions in this
 * package raise an error if called on it.
 */
package com.renratro.android.obfuscated

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object EmptyCoroutineScope : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = EmptyCoroutineContext
}
