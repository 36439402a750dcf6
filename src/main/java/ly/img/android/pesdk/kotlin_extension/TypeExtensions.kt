/*
 * Inline numeric helpers: typed min and max wrappers over kotlin.math, a hex MD5 digest of a
 * string, and rounding an Int up to a power of two.
 */
package ly.img.android.pesdk.kotlin_extension

import androidx.annotation.CheckResult

import java.security.MessageDigest

import kotlin.math.max
import kotlin.math.min

@CheckResult
inline fun minDouble(first: Double, second: Double): Double = min(first, second)

@CheckResult
inline fun minFloat(first: Float, second: Float): Float = min(first, second)

@CheckResult
inline fun minInt(first: Int, second: Int): Int = min(first, second)

@CheckResult
inline fun minLong(first: Long, second: Long): Long = min(first, second)

@CheckResult
inline fun maxDouble(first: Double, second: Double): Double = max(first, second)

@CheckResult
inline fun maxFloat(first: Float, second: Float): Float = max(first, second)

@CheckResult
inline fun maxInt(first: Int, second: Int): Int = max(first, second)

@CheckResult
inline fun maxLong(first: Long, second: Long): Long = max(first, second)

/**
 * Get the MD5 Hash of an string
 *
 * @return the Hash as String
 */
inline fun String.toMD5Hash(): String {
  // The string is encoded as UTF-8, and each of the 16 digest bytes becomes two lowercase hex
  // digits, giving 32 characters.
  val bytes = MessageDigest
    .getInstance("MD5")
    .digest(this.toByteArray())
  return bytes.joinToString("") {
    "%02x".format(it)
  }
}

@CheckResult
inline fun nextPowerOfTwo(value: Int): Int {

  // Powers of two are returned unchanged, and 0 also passes this test and returns 0.
  if ((value and (value - 1)) == 0) {
    return value
  }
  // Example: 5 becomes 4, the shifts set all lower bits to give 7, and the increment yields 8;
  // inputs above 2^30 become Int.MIN_VALUE.
  var v = value
  v--
  v = v or (v shr 1)
  v = v or (v shr 2)
  v = v or (v shr 4)
  v = v or (v shr 8)
  v = v or (v shr 16)
  v++
  return v
}
