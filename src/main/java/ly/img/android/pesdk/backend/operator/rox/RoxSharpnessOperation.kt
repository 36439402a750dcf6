/*
 * Sharpens the upstream image. doOperation requests the source for the same render request. When
 * the colour settings' q0() value is non-zero, it draws that source through the sharpness program
 * into its own framebuffer texture and returns the framebuffer. With a value of zero, the source
 * texture is returned unchanged. The holders create the program and framebuffer lazily.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import androidx.annotation.AnyThread
import com.renratro.android.obfuscated.GlProgramSharpness
import com.renratro.android.obfuscated.RenderRequest
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxSharpnessOperation : RoxGlOperation() {

    private val memoryConsumptionFactor: Float = 1.0f
    private val sharpnessProgramHolder  = ly.img.android.pesdk.backend.operator.rox.a.b{GlProgramSharpness()}
    private val frameBufferTextureHolder = ly.img.android.pesdk.backend.operator.rox.a.b{GlFrameBufferTexture().apply {
        E(GLES20.GL_LINEAR)
    }}
    private val colorSettingsHolder = lazy { stateHandler.u(ColorAdjustmentSettings::class.java) }
    private val sharpnessProgram: GlProgramSharpness by sharpnessProgramHolder
    private val colorSettings: ColorAdjustmentSettings
        get() = colorSettingsHolder.value
    private val frameBufferTexture: GlFrameBufferTexture by frameBufferTextureHolder
    override fun doOperation(requested: RenderRequest): d {
        // The source request is built from the render request and is recycled as soon as the
        // source texture has been obtained.
        var texture: d = Request.m.e(requested).let {
            val source: d = requestSourceAsTexture(it)
            it.recycle()
            source
        }


        if (colorSettings.q0() != 0.0f) {
            val frameBuffer = frameBufferTexture
            frameBuffer.P(texture)
            try {
                // Because n0 sits in finally, it runs after l0 even if a program call throws.
                frameBuffer.l0(true, 0)
                val sharpnessProgram = sharpnessProgram
                sharpnessProgram.A()
                sharpnessProgram.D(texture)
                // These are the per-pixel steps: a 1000x500 request gives 0.001 and 0.002.
                sharpnessProgram.E(1f / requested.width, 1f / requested.height)
                sharpnessProgram.F(colorSettings.q0())
                sharpnessProgram.g()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBuffer.n0()
            }
            // From here on, the framebuffer is returned in place of the source.
            texture = frameBufferTexture
        }
        return texture
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = memoryConsumptionFactor

    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
