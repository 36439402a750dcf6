/*
 * Converts a ValueAnimator's Double animatedValue to an Int with DoubleConverter.toInt and reports
 * it to onChange as a Number.
 */
package ly.img.android.pesdk.utils

import android.animation.ValueAnimator
import com.renratro.android.obfuscated.DoubleConverter
import com.renratro.android.obfuscated.OneArgFunction
import com.renratro.android.obfuscated.UnitResult
import kotlin.jvm.internal.Lambda

class NumberAnimatorOfNumberInt(
    private val onChange: OneArgFunction<Number, UnitResult>
) : Lambda<UnitResult>(1), OneArgFunction<Any?, UnitResult> {
    /**
     * Returns UnitResult once the typed overload finishes, which lets this object serve wherever
     * the one-argument function type is expected.
     */
    override fun invoke(animator: Any?): UnitResult {
        invoke(animator as ValueAnimator)
        return UnitResult
    }

    fun invoke(it: ValueAnimator) {
        onChange.invoke(
            DoubleConverter.toInt(it.animatedValue as Double)
        )
    }
}
