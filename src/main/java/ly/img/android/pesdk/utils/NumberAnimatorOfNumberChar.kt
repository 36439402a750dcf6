/*
 * Feeds onChange, which is typed for Number, with the animator's Double value converted to an Int,
 * narrowed to a Char and read back as its code.
 */
package ly.img.android.pesdk.utils

import android.animation.ValueAnimator
import com.renratro.android.obfuscated.DoubleConverter
import com.renratro.android.obfuscated.OneArgFunction
import com.renratro.android.obfuscated.UnitResult
import kotlin.jvm.internal.Lambda

class NumberAnimatorOfNumberChar(
    private val onChange: OneArgFunction<Number, UnitResult>
) : Lambda<UnitResult>(1), OneArgFunction<Any?, UnitResult> {
    override fun invoke(animator: Any?): UnitResult {
        invoke(animator as ValueAnimator)
        return UnitResult
    }

    /**
     * The Char round trip keeps only the low 16 bits, so an Int of 70000 is delivered as 4464,
     * while 65 stays 65.
     */
    fun invoke(it: ValueAnimator) {
        onChange.invoke(
            DoubleConverter.toInt(it.animatedValue as Double).toChar().code
        )
    }
}
