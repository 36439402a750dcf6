/*
 * Runs a clarity pass over the source texture when the clarity value from the color adjustment
 * settings is non-zero, and otherwise returns the source unchanged. The pass draws the input into
 * a reused frame buffer. It gives the clarity program the reciprocal of the requested size, the
 * clarity amount, and a small color matrix derived from that amount.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20

import androidx.annotation.AnyThread

import com.renratro.android.obfuscated.ColorMatrixFactory
import com.renratro.android.obfuscated.GlProgramClarity
import com.renratro.android.obfuscated.Requested

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxClarityOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f

    private val clarityProgram: GlProgramClarity by ly.img.android.pesdk.backend.operator.rox.a.b {
        GlProgramClarity()
    }
    private val frameBufferTexture: GlFrameBufferTexture by ly.img.android.pesdk.backend.operator.rox.a.b {
        GlFrameBufferTexture().also {
            it.E(GLES20.GL_LINEAR)
        }
    }
    private val settings by lazy { stateHandler.u(ColorAdjustmentSettings::class.java) }
    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: Requested): d {
        val releariebel = Request.e(requested)
        val input = requestSourceAsTexture(releariebel)
        releariebel.recycle()


        val adjustClarity = settings.j0()

        // Only an exact zero skips the GL work; any other value, however small, runs the full
        // pass.
        return if (adjustClarity == 0f) {
            input
        } else {
            frameBufferTexture.P(input)
            try {
                frameBufferTexture.l0(true, 0)
                clarityProgram.apply {
                    A()
                    G(input)
                    // These are the reciprocals of the requested size: a 1920 by 1080 request
                    // gives about 0.00052 and 0.00093.
                    H(1f / requested.width, 1f / requested.height)
                    D(adjustClarity)

                    // The private matrix is reset on each call, so nothing carries over between
                    // runs.
                    colorMatrix.apply {
                        reset()
                        // Both factors scale with clarity, and saturation is applied before
                        // contrast. At 0.5, saturation gets -0.15 and contrast 0.05. At -1,
                        // saturation gets 0.3 and contrast -0.1.
                        postConcat(ColorMatrixFactory.createSaturationMatrix(-0.3f * adjustClarity))
                        postConcat(ColorMatrixFactory.createContrastMatrix(0.1f * adjustClarity))
                        I(this)
                    }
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

    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
