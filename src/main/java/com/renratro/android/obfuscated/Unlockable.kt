/*
 * A lock that can be released with an optional token and awaited by suspending.
 */
package com.renratro.android.obfuscated

interface Unlockable {
    val isLocked: Boolean

    fun unlock(lockToken: Any? = null)

    suspend fun awaitLock(lockToken: Any?): UnitResult
}
