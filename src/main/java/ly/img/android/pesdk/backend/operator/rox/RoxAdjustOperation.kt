/*
 * Applies the color adjustment settings to the source texture in one GL pass, or returns the
 * source untouched when settings.S() is false. The pass draws the input into a reused frame buffer
 * with the adjust program, feeding it values read from the settings and a matrix rebuilt by
 * buildColorMatrix. The same frame buffer object is returned on every run, so each run replaces
 * the last result.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20

import androidx.annotation.AnyThread

import com.renratro.android.obfuscated.ColorMatrixFactory
import com.renratro.android.obfuscated.GlProgramAdjust
import com.renratro.android.obfuscated.Requested

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxAdjustOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f
    private val adjustProgram: GlProgramAdjust by ly.img.android.pesdk.backend.operator.rox.a.b { GlProgramAdjust() }
    private val frameBufferTexture: GlFrameBufferTexture by ly.img.android.pesdk.backend.operator.rox.a.b {
        GlFrameBufferTexture().also {
            it.E(GLES20.GL_LINEAR)
        }
    }

    private val settings by lazy { stateHandler.u(ColorAdjustmentSettings::class.java) }


    override fun doOperation(requested: Requested): d {
        // The Request is only needed to fetch the source texture, and it is recycled right after,
        // before any drawing starts.
        val releariebel = Request.e(requested)
        val input = requestSourceAsTexture(releariebel)
        releariebel.recycle()

        // When this check fails, no program runs and the caller gets the source texture itself.
        return if (!settings.S()) {
            input
        } else {
            frameBufferTexture.P(input)
            try {
                frameBufferTexture.l0(true, 0)
                adjustProgram.apply {
                    A()
                    I(input)
                    D(settings.h0())
                    L(settings.s0())
                    K(settings.r0())
                    G(settings.m0())
                    J(settings.p0())
                    H(settings.n0())
                    M(buildColorMatrix(settings, colorMatrix))
                    g()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                frameBufferTexture.n0()
            }
            frameBufferTexture
        }
    }

    val colorMatrix = ColorMatrix()


    /**
     * Mutates and returns the matrix passed in, so doOperation reuses the one colorMatrix field
     * instead of allocating a new one per frame.
     */
    internal fun buildColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
        return colorMatrix.also {
            val exposure = settings.l0()
            val contrast = settings.k0()
            val saturation = settings.o0()
            val brightness = settings.i0()
            // Reset is needed because the matrix carries the previous call's values. Each
            // postConcat applies after the ones before it, so exposure comes first and brightness
            // last, and reordering the steps changes the result.
            colorMatrix.reset()
            colorMatrix.postConcat(ColorMatrixFactory.createExposureMatrix(exposure))
            colorMatrix.postConcat(ColorMatrixFactory.createSaturationMatrix(saturation))
            colorMatrix.postConcat(ColorMatrixFactory.createContrastMatrix(contrast))
            colorMatrix.postConcat(ColorMatrixFactory.createBrightnessMatrix(brightness))
        }
    }

    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

}
