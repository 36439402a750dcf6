/*
 * Forwards the Double animatedValue of a ValueAnimator unchanged to an onChange callback that
 * accepts any Number.
 */
package ly.img.android.pesdk.utils

import android.animation.ValueAnimator
import com.renratro.android.obfuscated.OneArgFunction
import com.renratro.android.obfuscated.UnitResult
import kotlin.jvm.internal.Lambda

class NumberAnimatorOfNumberDouble(
    private val onChange: OneArgFunction<Number, UnitResult>
) : Lambda<UnitResult>(1), OneArgFunction<Any?, UnitResult> {
    /**
     * The cast to ValueAnimator throws ClassCastException when this is invoked with any other kind
     * of argument.
     */
    override fun invoke(animator: Any?): UnitResult {
        invoke(animator as ValueAnimator)
        return UnitResult
    }

    fun invoke(it: ValueAnimator) {
        onChange.invoke(
            ((it.animatedValue as Double))
        )
    }
}
