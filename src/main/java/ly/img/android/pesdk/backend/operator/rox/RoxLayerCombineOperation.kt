/*
 * Renders one output frame: the source image region is drawn into one of two frame buffer
 * textures, then every layer in the layer list and an optional watermark are blended on top, and a
 * ring texture is returned. doOperation maps the requested region back through the inverted
 * rotation/flip matrix to ask for just the needed source area, then draws it forward again. Under
 * crop, each draw is wrapped in the glScissor calls. bufferIndex is state shared between
 * doOperation and nextBufferTexture, and it is kept across calls.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import androidx.annotation.AnyThread
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.ImageSourceId
import com.renratro.android.obfuscated.Layer
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.RenderRequest
import com.renratro.android.obfuscated.WatermarkGlLayer
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.h
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.a.b
import ly.img.android.pesdk.backend.operator.rox.models.Request

/**
 * The RoxLayerCombineOperation.
 * Draws the source image and then all layers and the watermark into a frame buffer texture.
 */
class RoxLayerCombineOperation : RoxGlOperation() {

  init {
    canCache = false
  }

  /**
   * With this factor you can calculate the maximum memory consumption for this operation.
   * The real consumption is the factor multiplied by the source
   */
  override val estimatedMemoryConsumptionFactor = 1f


  /**
   * Index of the current texture in bufferTexture; nextBufferTexture advances it modulo the ring
   * size, so it stays at 0 or 1.
   */
  private var bufferIndex: Int = 0

  /**
   * Each lazy holder calls stateHandler.u only on first access, not at construction.
   */
  private val showStateLazy = lazy { stateHandler.u(EditorShowState::class.java) }
  private val layerListLazy = lazy { stateHandler.u(LayerListSettings::class.java) }
  private val transformLazy = lazy { stateHandler.u(TransformSettings::class.java) }

  private val showState: EditorShowState by showStateLazy
  private val transformSettings: TransformSettings by transformLazy

  /**
   * Get the [LayerListSettings]
   * @return the LayerListSettings
   */
  val layerListSettings: LayerListSettings by layerListLazy

  private val hasWatermark: Boolean by b { layerListSettings.g().hasWatermark() }
  private val watermarkLayer: WatermarkGlLayer by b { WatermarkGlLayer(stateHandler) }
  /**
   * Two textures form a ring, so nextBufferTexture can hand out the current one while the index
   * moves to the other.
   */
  private val bufferTexture: List<GlFrameBufferTexture> by b {
    List(FRAME_BUFFER_RING_COLOR_IMAGE_COUNT) {
      GlFrameBufferTexture().apply {
        A(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
      }
    }
  }
  private val shapeDrawProgram: GlProgramShapeDraw by b { GlProgramShapeDraw() }

  private val glScissor: GlClearScissor by b {
    GlClearScissor()
  }
  private val imageShape: GlRect by b { GlRect(h.r, false) }
  private val stageShape: GlRect by b {
    // large is 2*2+2 = 6, so texture coordinates run 0..6 across the full-screen quad, and the
    // GL_REPEAT texture drawn with it tiles six times per axis.
    val large = 2f * 2f + 2f
    GlRect(
      floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f),
      floatArrayOf(0f, 0f, 0f, large, large, 0f, large, large),
      true
    )
  }
  private val transparentIdentityTexture: GlImageTexture by b {
    GlImageTexture().apply {
      A(GLES20.GL_LINEAR, GLES20.GL_REPEAT)
      // The !! throws if the image source yields no bitmap.
      J(ImageSource.create(ImageSourceId.transparentIdentity).bitmap!!)
    }
  }

  override fun doOperation(requested: RenderRequest): d {

    val previewMode = requested.isPreviewMode()
    // Flags 16 and 32 are read only in preview mode, so outside it crop scissoring, original
    // display and hiding in preview are all off.
    val hasCrop = previewMode && !showState.hasEditorModeFlag(16)
    val transformation = transformSettings.obtainRotationFlipMatrix()
    val isPreview = previewMode && showState.hasEditorModeFlag(32)
    val displayOriginal = previewMode && showState.isShowingOriginal()
    var rect1: MultiRect? = null
    var rect2: MultiRect? = null
    val mark = RecyclerMark.obtain()

    // invert is obtained under mark and is released by mark.recycle() after the source image is
    // drawn.
    val invert = transformation.obtainInverted(mark)

    // With crop, rect1 is the crop rect used for the scissor and rect2 is its copy mapped into
    // source space by invert; otherwise both are the image rect.
    if (hasCrop) {
      rect1 = transformSettings.getCropRect(MultiRect.obtainMarked(mark))
      rect2 = MultiRect.obtainMarkedCopy(mark, rect1).transformWith(invert)
    } else {
      rect1 = showState.obtainImageRect()
      rect2 = showState.obtainImageRect()
    }

    // Limit the source request area to the transformed requested region.
    val transformedRequestedRect = MultiRect.obtainMarkedCopy(mark, requested.getRegion()).apply {
      transformWith(invert)
      intersect(rect2)
      roundOut()
    }

    // Request the source image
    val sourceRequest = Request.e(requested)
    sourceRequest.f(transformedRequestedRect)

    val sourceTexture = requestSourceAsTexture(sourceRequest)
    // Only the texture is used after this, so the request is recycled at once.
    sourceRequest.recycle()


    if (hasCrop) {
      glScissor.i(rect1, requested.getRegion())
    }

    if (displayOriginal) {
      if (hasCrop) {
        glScissor.g()
      }

      stageShape.f(shapeDrawProgram)
      shapeDrawProgram.setTexture(transparentIdentityTexture)
      stageShape.k()
      stageShape.e()

      if (hasCrop) {
        glScissor.f()
      }
    }

    bufferTexture[bufferIndex].apply {
      this.O(requested.width, requested.height)
      this.m0(true)
    }
    if (hasCrop) {
      glScissor.g()
    }

    // Places the source rect through transformation into the requested region, undoing the inverse
    // mapping used for the source request.
    imageShape.p(transformedRequestedRect, transformation, requested.getRegion())

    imageShape.f(shapeDrawProgram)
    shapeDrawProgram.setTexture(sourceTexture)
    imageShape.k()
    imageShape.e()

    if (hasCrop) {
      glScissor.f()
    }
    // Frees invert and the marked rects, so rect1, rect2 and transformedRequestedRect must not be
    // used after this.
    mark.recycle()

    var inheritQuality = true

    // ONE, ONE_MINUS_SRC_ALPHA blends premultiplied colour over what is already drawn.
    GLES20.glEnable(GLES20.GL_BLEND)
    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

    // applyLayers
    val settings = layerListSettings
    settings.h0()
    try {
      val layers = settings.layerSettingsList
      try {
        val layerRequest = Request.e(requested)
        layerRequest.g(transformation)

        for (layer in layers) {
          // applyLayer returns true on every path, so only an exception clears inheritQuality.
          if (inheritQuality) {
            inheritQuality = applyLayer(layer.layer, layerRequest, isPreview)
          }
          // Reset after each layer so every layer starts with the same blend function, whatever
          // the previous one set.
          GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        }

        if (hasWatermark) {
          applyLayer(watermarkLayer, layerRequest, isPreview)
          GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        }
        layerRequest.recycle()
      } catch (e: Exception) {
        inheritQuality = false
      }

    } finally {
      // Runs in finally, so w0 follows h0 even when drawing a layer throws.
      settings.w0()
    }

    transformation.recycle()

    if (!inheritQuality) {
      flagAsIncomplete()
    }
    // Layers may have moved bufferIndex through nextBufferTexture, so this need not be the texture
    // the source was drawn into.
    return bufferTexture[bufferIndex].apply {
      this.n0()
    }
  }

  fun applyLayer(
    layer: Layer, requested: Request,
    isPreview: Boolean
  ): Boolean {

    // A layer is skipped only when it is hidden in preview and isPreview is true; layers of
    // neither type are ignored.
    if (!layer.isHiddenInPreview() || !isPreview) {
      if (layer is ly.img.android.pesdk.backend.layer.base.b) {
        layer.K(requested)
      } else if (layer is ly.img.android.pesdk.backend.layer.base.a) {
        layer.J(requested, nextBufferTextureFor(layer))
      }
    }

    return true
  }

  fun nextBufferTextureFor(layer: ly.img.android.pesdk.backend.layer.base.a): GlFrameBufferTexture? {
    // Returns null when K() is false, so bufferIndex advances only for those layers.
    return if (layer.K()) {
      nextBufferTexture()
    } else null
  }


  fun nextBufferTexture(): GlFrameBufferTexture {
    val output = bufferTexture[bufferIndex]
    // Example: with index 0, output is texture 0, the index becomes 1, and texture 1 is set up
    // from texture 0 before texture 0 is returned.
    bufferIndex = (bufferIndex + 1) % bufferTexture.size
    bufferTexture[bufferIndex].apply {
      output.n0()
      this.P(output)
      this.m0()
    }

    return output
  }

  @AnyThread
  override fun flagAsDirty() {
    super.flagAsDirty()
  }

  companion object {
    private const val FRAME_BUFFER_RING_COLOR_IMAGE_COUNT = 2
  }
}
