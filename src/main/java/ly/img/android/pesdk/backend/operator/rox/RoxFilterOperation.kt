/*
 * Applies the filter chosen in the settings to a source texture on the GPU. Each pass fetches the
 * source texture and compares the current filter with the last one it prepared. Only a ColorLut
 * needs an image upload before drawing. One of three shader programs then draws into a frame
 * buffer texture, which is returned; with no supported filter the source texture is returned
 * unchanged. glSetup and doOperation share currentMode, and glSetup clears it so the next pass
 * prepares the filter again.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import androidx.annotation.AnyThread

import com.renratro.android.obfuscated.ColorLut
import com.renratro.android.obfuscated.DuoToneProgram
import com.renratro.android.obfuscated.DuotoneFilter
import com.renratro.android.obfuscated.FilterMode
import com.renratro.android.obfuscated.HatchProgram
import com.renratro.android.obfuscated.HatchSettings
import com.renratro.android.obfuscated.Lut3DProgram
import com.renratro.android.obfuscated.RenderRequest

import kotlin.math.min

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxFilterOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val settings by lazy {
        stateHandler.u(FilterSettings::class.java)
    }
    /**
     * The last filter that was prepared; null means no supported filter is active, and doOperation
     * then passes the source through.
     */
    private var currentMode: FilterMode? = null

    private val lutProgram by a.b {
        Lut3DProgram()
    }
    private val hatchProgram by a.b {
        HatchProgram()
    }
    private val duoToneProgram by a.b {
        DuoToneProgram()
    }
    /**
     * The render target that every program draws into, returned as the filtered result.
     */
    private val frameBufferTexture by a.b {
        GlFrameBufferTexture().apply {
            E(GLES20.GL_LINEAR)
        }
    }
    /**
     * Holds the lookup bitmap uploaded when a ColorLut becomes current.
     */
    private val lutTexture by a.b {
        GlImageTexture().apply {
            A(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
        }
    }

    @AnyThread
    override fun flagAsDirty() {
        // Only delegates to the parent.
        super.flagAsDirty()
    }

    override fun glSetup(): Boolean {
        // Clearing the mode makes the next doOperation see the filter as changed, so the lookup
        // bitmap is uploaded again after setup.
        currentMode = null
        return true
    }

    override fun doOperation(requested: RenderRequest): d? {
        val request = Request.e(requested)
        val sourceTexture = requestSourceAsTexture(request)
        // The request is no longer needed once the source texture has been obtained.
        request.recycle()

        val newFile = settings.getFilter()
        // The comparison uses equals, so an unchanged ColorLut across frames uploads its bitmap
        // only once.
        if (currentMode != newFile) {
            currentMode = newFile
            when (newFile) {
                is ColorLut -> lutTexture.J(newFile.getLutBitmap())
                is HatchSettings, is DuotoneFilter -> {
                    // no texture to prepare for these modes
                }
                else -> {
                    // A filter of any other type, or null, drops back to pass-through.
                    currentMode = null
                }
            }
        }

        return if (currentMode != null) {
            frameBufferTexture.apply {
                P(sourceTexture)
                try {
                    l0(true, 0)
                    // A local copy is needed because a mutable property cannot be smart-cast to
                    // ColorLut, DuotoneFilter or HatchSettings.
                    val activeMode = currentMode
                    if (activeMode is ColorLut) {
                        lutProgram.run {
                            configureInput(sourceTexture.v())
                            activate()
                            setLutTexture(lutTexture)
                            setRows(activeMode.rows)
                            setColumns(activeMode.columns)
                            setIntensity(settings.getIntensity())
                            setTileSize(activeMode.resolveTextureSize())
                            setSourceTexture(sourceTexture)
                            draw()
                        }
                    } else if (activeMode is DuotoneFilter) {
                        duoToneProgram.run {
                            configureInput(sourceTexture.v())
                            activate()
                            setFirstTone(activeMode.getFirstTone())
                            setSecondTone(activeMode.getSecondTone())
                            setIntensity(settings.getIntensity())
                            setSourceTexture(sourceTexture)
                            draw()
                        }
                    } else if (activeMode is HatchSettings) {
                        hatchProgram.run {
                            configureInput(sourceTexture.v())
                            activate()
                            // The hatch size scales with the shorter side: for 1920x1080 it is
                            // 1080 / 60 = 18.
                            setHatchSize(min(requested.width, requested.height) / 60f)
                            setImageWidth(requested.width)
                            setImageHeight(requested.height)
                            setSourceTexture(sourceTexture)
                            draw()
                        }
                    }
                } catch (e: Exception) {
                    // Drawing errors are printed and swallowed, so the frame buffer texture is
                    // still returned.
                    e.printStackTrace()
                } finally {
                    // Runs whether drawing succeeded or threw.
                    n0()
                }
            }
        } else {
            sourceTexture
        }
    }
}
