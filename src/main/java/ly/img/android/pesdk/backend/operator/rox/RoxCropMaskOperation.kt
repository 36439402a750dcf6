/*
 * Renders the source through the crop mask program only when the crop config is inverted and two
 * further checks pass; otherwise the source passes through. A center and radius are taken from the
 * crop rect mapped for this request. The view port is a pooled copy of the editor's image rect,
 * recycled before returning. All drawing goes into one reused frame buffer, so each call
 * overwrites the previous result.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import androidx.annotation.AnyThread

import com.renratro.android.obfuscated.GlProgramCropMask
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.Requested

import kotlin.math.min

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxCropMaskOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f

    private val cropMaskProgram: GlProgramCropMask by ly.img.android.pesdk.backend.operator.rox.a.b { GlProgramCropMask() }
    private val transformSettings by lazy { stateHandler.u(TransformSettings::class.java) }
    private val showState by lazy { stateHandler.u(EditorShowState::class.java) }
    private val frameBufferTexture: GlFrameBufferTexture by ly.img.android.pesdk.backend.operator.rox.a.b {
        GlFrameBufferTexture().also {
            // The frame buffer is set up with linear filtering and clamp-to-edge constants.
            it.A(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
    }

    override fun doOperation(requested: Requested): d {
        val request = Request.e(requested)
        val input = requestSourceAsTexture(request)
        request.recycle()

        val effectiveAspect = transformSettings.getCropConfig()
        // All three conditions must hold: an inverted crop config, free rotation or requested.w(),
        // and transformSettings.t0() being false.
        return if (
            effectiveAspect.isInverted
            && (effectiveAspect.isFreeRotation || requested.w())
            && !transformSettings.t0()
        ) {
            val aspectRect = transformSettings.obtainMappedCropRect(requested.m())


            // The rect is obtained as a copy and recycled once both draw blocks have finished,
            // before the frame buffer is returned.
            val viewPortRect = MultiRect.obtainCopyOf(showState.obtainImageRect())
            val cx = aspectRect.centerX()
            val cy = aspectRect.centerY()
            // The radius is half the shorter side minus half a pixel, so a 400 by 300 crop gives
            // 150 - 0.5 = 149.5.
            val radius = (min(aspectRect.currentWidth(), aspectRect.currentHeight()) / 2f) - 0.5f
            frameBufferTexture.P(input)
            try {
                frameBufferTexture.l0(true, 0)
                cropMaskProgram.z(input.v())

                // This try sits inside the outer one, so an inner failure is printed here and the
                // outer block carries on. Each finally calls n0 once, the inner one first.
                try {
                    frameBufferTexture.l0(true, 0)
                    cropMaskProgram.apply {
                        A()
                        u(requested.z(), viewPortRect, frameBufferTexture.t(), frameBufferTexture.o())
                        M(transformSettings.getRotationAsFloat())
                        L(frameBufferTexture.t(), frameBufferTexture.o())
                        H(radius)
                        E(1f)
                        J(cx, cy)
                        G(input)
                        g()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    frameBufferTexture.n0()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                frameBufferTexture.n0()
            }

            viewPortRect.recycle()

            frameBufferTexture
        } else {
            input
        }
    }

    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
