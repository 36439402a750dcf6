/*
 * Forwards a ValueAnimator's Double animatedValue to onChange, narrowed to Float.
 */
package ly.img.android.pesdk.utils

import android.animation.ValueAnimator
import com.renratro.android.obfuscated.OneArgFunction
import com.renratro.android.obfuscated.UnitResult
import kotlin.jvm.internal.Lambda

class NumberAnimatorInlinedOfFloat(
    private val onChange: OneArgFunction<Any?, UnitResult>
) : Lambda<UnitResult>(1), OneArgFunction<Any?, UnitResult> {
    override fun invoke(animator: Any?): UnitResult {
        invoke(animator as ValueAnimator)
        return UnitResult
    }

    /**
     * toFloat rounds to the nearest Float, so extra Double precision is lost, and a non-Double
     * animatedValue makes the cast throw.
     */
    fun invoke(it: ValueAnimator) {
        onChange.invoke(
            ((it.animatedValue as Double).toFloat())
        )
    }
}
