/*
 * Reports a ValueAnimator's Double animatedValue to onChange as a Long produced by
 * DoubleConverter.toLong.
 */
package ly.img.android.pesdk.utils

import android.animation.ValueAnimator
import com.renratro.android.obfuscated.DoubleConverter
import com.renratro.android.obfuscated.OneArgFunction
import com.renratro.android.obfuscated.UnitResult
import kotlin.jvm.internal.Lambda

class NumberAnimatorOfNumberLong(
    private val onChange: OneArgFunction<Number, UnitResult>
) : Lambda<UnitResult>(1), OneArgFunction<Any?, UnitResult> {
    override fun invoke(animator: Any?): UnitResult {
        invoke(animator as ValueAnimator)
        return UnitResult
    }

    /**
     * animatedValue must hold a Double, because a boxed Float or Int makes the cast throw
     * ClassCastException.
     */
    fun invoke(it: ValueAnimator) {
        onChange.invoke(
            DoubleConverter.toLong(it.animatedValue as Double)
        )
    }
}
