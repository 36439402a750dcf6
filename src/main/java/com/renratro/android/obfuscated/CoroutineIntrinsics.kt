/*
 * Exposes the sentinel that a suspend function returns to signal that it has suspended instead of
 * producing a result.
 */
package com.renratro.android.obfuscated

import kotlin.coroutines.intrinsics.CoroutineSingletons

fun getSuspendedMarker(): Any = CoroutineSingletons.COROUTINE_SUSPENDED
