package com.renratro.android.obfuscated

/**
 * Inline value class holding an unsigned 32-bit value in an [Int].
 */
@JvmInline
value class UnsignedInt(val value: Int) : Comparable<UnsignedInt> {

    override fun compareTo(other: UnsignedInt): Int = UnsignedMath.compare(value, other.value)

    /**
     * Masking through Long shows the unsigned value. For example, -1 prints as 4294967295.
     */
    override fun toString(): String = (value.toLong() and 0xFFFFFFFFL).toString()

    companion object
}
