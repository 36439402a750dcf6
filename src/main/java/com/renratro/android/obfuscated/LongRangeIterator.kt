/*
 * Iterates longs from start toward end by step and yields end itself last; for example, 0, 6 and
 * step 3 give 0, 3, 6. It is empty when step points away from end.
 */
package com.renratro.android.obfuscated

class LongRangeIterator(start: Long, private val end: Long, private val step: Long) : LongIteratorBase() {

    var hasNextValue: Boolean = if (step > 0) start <= end else start >= end
    private var nextValue = if (hasNextValue) start else end

    override fun hasNext(): Boolean {
        return hasNextValue
    }

    override fun nextLong(): Long {
        val value = nextValue
        if (value == end) {
            if (!hasNextValue) throw java.util.NoSuchElementException()
            hasNextValue = false
        } else {
            nextValue += step
        }

        return value
    }
}
