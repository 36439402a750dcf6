package com.renratro.android.obfuscated

/**
 * Fallback values fetched on demand.
 */
object Fallbacks {
    /**
     * Hands the fetched value to [store], so it is kept for the next call, and returns it.
     */
    @JvmStatic
    fun <T> storeResult(value: T, store: (T) -> Unit): T {
        store(value)
        return value
    }
}
