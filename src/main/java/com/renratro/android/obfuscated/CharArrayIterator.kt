/*
 * Iterates over a char array from its first element to its last.
 */
package com.renratro.android.obfuscated

import java.util.NoSuchElementException

class CharArrayIterator(private val array: CharArray) : AbstractCharIterator() {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size

    override fun nextChar(): Char {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment, so a failed call leaves index at the array size and hasNext
            // stays false.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
