// kotlin-stdlib name (the obfuscated copy is not in the source): kotlin.math's Double.roundToInt
// and Double.roundToLong, which the number animators of Int, Long, Short and Char call on the
// animated Double.
package com.renratro.android.obfuscated

import kotlin.math.roundToInt
import kotlin.math.roundToLong

object DoubleConverter {
    fun toInt(value: Double): Int = value.roundToInt()

    fun toLong(value: Double): Long = value.roundToLong()
}
