/*
 * Defines short-named aliases that pass their arguments unchanged to the helpers called in each
 * body. Each alias is inline, so a call compiles to the helper call, and @CheckResult flags
 * callers that ignore the result.
 */
package ly.img.android.pesdk.kotlin_extension

import androidx.annotation.CheckResult

// The short names the editor's Kotlin files call the helpers of TypeExtensions.kt by.

@CheckResult
inline fun b(first: Float, second: Float): Float = minFloat(first, second)

@CheckResult
inline fun d(first: Long, second: Long): Long = minLong(first, second)

@CheckResult
inline fun e(first: Double, second: Double): Double = maxDouble(first, second)

@CheckResult
inline fun f(first: Float, second: Float): Float = maxFloat(first, second)

@CheckResult
inline fun g(first: Int, second: Int): Int = maxInt(first, second)

@CheckResult
inline fun h(first: Long, second: Long): Long = maxLong(first, second)

/**
 * This is the only alias here that takes a single argument.
 */
@CheckResult
inline fun j(value: Int): Int = nextPowerOfTwo(value)
