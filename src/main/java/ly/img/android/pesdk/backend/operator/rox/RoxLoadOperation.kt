/*
 * Supplies the source image to the render chain. doOperation hands back a source texture directly
 * when one matches the request. Otherwise it draws the shared tile texture into a new framebuffer
 * texture sized to the request. glSetup builds that tile texture and a square companion preview
 * texture, then calls loadSource once the load state reports source info as read. loadSource gives
 * the tile texture a new input only when the URI from the load settings changes, and chooses that
 * input by source type. The fields isImageSource, loadPending and sourceTextureReady carry state
 * from one doOperation call to the next.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import android.opengl.GLES20
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.DensityUtil
import com.renratro.android.obfuscated.DrawableResources
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.RenderRequest
import kotlin.math.min
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState

class RoxLoadOperation : RoxGlOperation() {
    companion object PreviewTextureHolder {
        /**
         * Held in the companion, so one preview texture is shared by every instance; it stays null
         * until glSetup assigns it.
         */
        private var previewTexture: GlFrameBufferTexture? by GlObject.b<GlFrameBufferTexture?> { null }
    }

    private val loadStateHolder = lazy { stateHandler.u(LoadState::class.java) }
    private val saveStateHolder = lazy { stateHandler.u(EditorSaveState::class.java) }
    private val loadSettingsHolder = lazy { stateHandler.u(LoadSettings::class.java) }
    private lateinit var sourceTileTexture: ly.img.android.opengl.textures.GlSourceTileTexture
    /**
     * Set when a call returned a source texture directly; the next call that falls through to tile
     * rendering uses it to recompute isImageSource once.
     */
    private var sourceTextureReady: Boolean = false
    /**
     * Last URI given to the tile texture; onRelease nulls it so the next loadSource treats even an
     * unchanged URI as new.
     */
    private var sourceUri: Uri? = null
    private var reloadPending: Boolean = false
    private var isImageSource: Boolean = false
    val loadSettings: LoadSettings get() = loadSettingsHolder.value

    private val loadState: LoadState
        get() = loadStateHolder.value

    val saveState: EditorSaveState
        get() = saveStateHolder.value

    private val memoryConsumptionFactor: Float = 1.0f

    private val previewShape: GlRect by ly.img.android.pesdk.backend.operator.rox.a.b { GlRect() }

    override fun doOperation(requested: RenderRequest): d {
        val sourceTexture: d? = sourceTextureAsRequestedOrNull(requested)
        if (sourceTexture != null) {
            this.sourceTextureReady = true
            if (requested.isRegionRequested) {
                val mp = previewTexture
                if (mp != null) {
                    // The request rectangle is cut down to a square at its edge, e.g. 200x120
                    // becomes 120x120, before it goes to the preview texture with the source.
                    MultiRect.obtainSizedInts(0, 0, requested.width, requested.height).also { region ->
                        val size: Float = min(region.width, region.height)
                        region.setSizeAtEdge(size, size, null)
                        mp.S(sourceTexture, region, requested.width, requested.height)
                        region.recycle()
                    }
                }
            }
            return sourceTexture
        }

        // A full request made while the source is not known to be an image is flagged incomplete
        // before any tile rendering.
        if (!requested.isRegionRequested && !this.isImageSource) {
            flagAsIncomplete()
        }

        if (this.sourceTextureReady) {
            sourceTextureReady = false
            // isImageSource stays true only if t() returns true and the source type is IMAGE; a
            // VIDEO source makes it false.
            val sourceTextureIsReadyForThisState =
                sourceTileTexture.t() && this.loadState.T() == LoadState.SourceType.IMAGE

            this.isImageSource = sourceTextureIsReadyForThisState
        }

        // Only full requests may call loadSource; region requests use whatever input the tile
        // texture already has.
        if (!requested.isRegionRequested) {
            if (sourceTileTexture.t().not()) {
                loadSource()
            }
        } else {
            if (reloadPending) {
                reloadPending = false
            }
        }

        val output = GlFrameBufferTexture.D.e(requested.width, requested.height)
        output.E(GLES20.GL_LINEAR)
        // The third argument is true only for full requests; after a successful render of an
        // image, loadPending is cleared, so onSourcePreviewLoaded fires once per loaded source.
        if (!sourceTileTexture.u(requested.region, output, !requested.isRegionRequested)) {
            flagAsIncomplete()
        } else if (loadPending && isImageSource) {
            loadPending = false
            loadState.onSourcePreviewLoaded()
        }

        if (requested.isRegionRequested) {
            // For region requests, a square cut of the region is also drawn into the shared
            // preview texture.
            previewTexture?.also { mp ->
                MultiRect.obtainCopy(requested.region).also { region ->
                    val size: Float = min(region.width, region.height)
                    region.setSizeAtEdge(size, size, null)

                    sourceTileTexture.u(region, mp, false)
                    region.recycle()
                }
            }
        }

        // canCache is set to true in loadSource's image branch only.
        if (!canCache) {
            flagAsDirty()
        }
        return output
    }

    @WorkerThread
    fun loadSource() {
        // Does nothing until glSetup has created the tile texture, so glSetup makes the first
        // load.
        if (::sourceTileTexture.isInitialized) {
            val newUri = loadSettings.h0()
            // An unchanged URI means no reload; loadPending is then raised so the next successful
            // image render reports the preview as loaded.
            if (sourceUri != newUri) {
                when (loadState.T()) {
                    LoadState.SourceType.BROKEN -> {
                        sourceTileTexture.z(
                            ImageSource.create(DrawableResources.imgly_broken_or_missing_file),
                            false
                        )
                    }
                    // A video source leaves the tile texture's input unchanged.
                    LoadState.SourceType.VIDEO -> {
                        isImageSource = false
                    }
                    else -> {
                        isImageSource = true
                        sourceTileTexture.z(ImageSource.create(loadSettings.h0()), saveState.X())
                        canCache = true
                    }
                }
                loadPending = true
                sourceUri = newUri
            }
        }
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = memoryConsumptionFactor

    override fun glSetup(): Boolean {
        if (!::sourceTileTexture.isInitialized) {
            sourceTileTexture = ly.img.android.opengl.textures.GlSourceTileTexture().apply {
                // Re-render on source changes unless the result is already saved
                w {
                    if (!saveState.X()) {
                        this@RoxLoadOperation.flagAsDirty()
                    }
                }
            }
            // A square texture with sides of DensityUtil.toPixels(72 * uiDensity).
            previewTexture = GlFrameBufferTexture(
                DensityUtil.toPixels(72 * uiDensity),
                DensityUtil.toPixels(72 * uiDensity)
            ).apply { E(GLES20.GL_LINEAR) }
        }
        // Returns false without loading anything until the load state reports that source info has
        // been read.
        return if (loadState.isSourceInfoRead()) {
            loadSource()
            true
        } else {
            false
        }
    }

    private var loadPending = true;

    override fun onRelease() {
        super.onRelease()
        reloadPending = true
        sourceUri = null
    }
}
