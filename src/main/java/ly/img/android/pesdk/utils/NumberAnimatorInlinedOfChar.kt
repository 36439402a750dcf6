/*
 * Serves as a ValueAnimator update callback that turns the animator's Double animatedValue into a
 * Char and hands it to onChange.
 */
package ly.img.android.pesdk.utils

import android.animation.ValueAnimator
import com.renratro.android.obfuscated.DoubleConverter
import com.renratro.android.obfuscated.OneArgFunction
import com.renratro.android.obfuscated.UnitResult
import kotlin.jvm.internal.Lambda

class NumberAnimatorInlinedOfChar(
    private val onChange: OneArgFunction<Any?, UnitResult>
) : Lambda<UnitResult>(1), OneArgFunction<Any?, UnitResult> {
    override fun invoke(animator: Any?): UnitResult {
        invoke(animator as ValueAnimator)
        return UnitResult
    }

    /**
     * DoubleConverter.toInt yields an Int, and Int.toChar keeps only its low 16 bits, so an Int of
     * 65 arrives as 'A'.
     */
    fun invoke(it: ValueAnimator) {
        onChange.invoke(
            DoubleConverter.toInt(it.animatedValue as Double).toChar()
        )
    }
}
