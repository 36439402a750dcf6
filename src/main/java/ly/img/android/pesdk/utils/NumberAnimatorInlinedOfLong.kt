/*
 * Converts the Double animatedValue of a ValueAnimator into a Long through DoubleConverter.toLong
 * and passes it to onChange.
 */
package ly.img.android.pesdk.utils

import android.animation.ValueAnimator
import com.renratro.android.obfuscated.DoubleConverter
import com.renratro.android.obfuscated.OneArgFunction
import com.renratro.android.obfuscated.UnitResult
import kotlin.jvm.internal.Lambda

class NumberAnimatorInlinedOfLong(
    private val onChange: OneArgFunction<Any?, UnitResult>
) : Lambda<UnitResult>(1), OneArgFunction<Any?, UnitResult> {
    /**
     * Casts the untyped argument to ValueAnimator before delegating, so a non-animator argument
     * throws ClassCastException.
     */
    override fun invoke(animator: Any?): UnitResult {
        invoke(animator as ValueAnimator)
        return UnitResult
    }

    fun invoke(it: ValueAnimator) {
        onChange.invoke(
            DoubleConverter.toLong(it.animatedValue as Double)
        )
    }
}
