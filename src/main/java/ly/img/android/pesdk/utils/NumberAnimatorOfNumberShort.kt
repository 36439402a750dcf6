/*
 * Passes onChange, which accepts any Number, the animator's Double value converted with
 * DoubleConverter.toInt and then narrowed to Short.
 */
package ly.img.android.pesdk.utils

import android.animation.ValueAnimator
import com.renratro.android.obfuscated.DoubleConverter
import com.renratro.android.obfuscated.OneArgFunction
import com.renratro.android.obfuscated.UnitResult
import kotlin.jvm.internal.Lambda

class NumberAnimatorOfNumberShort(
    private val onChange: OneArgFunction<Number, UnitResult>
) : Lambda<UnitResult>(1), OneArgFunction<Any?, UnitResult> {
    override fun invoke(animator: Any?): UnitResult {
        invoke(animator as ValueAnimator)
        return UnitResult
    }

    /**
     * toShort wraps rather than clamps, so an Int of 40000 keeps its low 16 bits and arrives as
     * -25536.
     */
    fun invoke(it: ValueAnimator) {
        onChange.invoke(
            DoubleConverter.toInt(it.animatedValue as Double).toShort()
        )
    }
}
