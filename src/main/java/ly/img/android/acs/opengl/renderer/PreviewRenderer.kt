/*
 * Draws camera frames for a GlCameraPreview. The camera texture signals frames through
 * onFrameAvailable, which sets a flag and asks for a render. onDrawFrame then creates the texture
 * on first use and latches the newest frame. It renders the frame through a GlOperator that runs
 * input correction, filter and draw operations in that order. Texture and operator live in
 * ConditionalCache instances that release clears.
 */
package ly.img.android.acs.opengl.renderer

import android.opengl.GLES20
import android.opengl.Matrix
import androidx.annotation.UiThread
import androidx.camera.core.Preview
import com.renratro.android.obfuscated.GlOperator
import com.renratro.android.obfuscated.SurfaceRenderer
import javax.microedition.khronos.egl.EGLConfig
import ly.img.android.acs.Camera
import ly.img.android.acs.GlCameraPreview
import ly.img.android.acs.opengl.textures.GlCameraTexture
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.preview.GlCameraDrawOperation
import ly.img.android.pesdk.backend.operator.preview.GlCameraInputCorrectionOperation
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation
import ly.img.android.pesdk.utils.ConditionalCache

/**
 * Renders camera preview frames onto a [GlCameraPreview].
 */
class PreviewRenderer(
    private val camera: Camera,
    private val callback: GlCameraPreview,
    private val stateHandler: StateHandler
    ) : GlCameraTexture.FrameListener, SurfaceRenderer {
  private var preview: Preview? = null
  private val transformMatrix = FloatArray(16)
  private val viewMatrix = FloatArray(16)
  private val textureMatrix = FloatArray(16)
  private val mvpMatrix = FloatArray(16)
  private val projectionMatrix = FloatArray(16)
  private var cameraAspect = 1.0f
  /**
   * Float.MIN_VALUE, the smallest positive float, marks that no aspect ratio has been taken yet.
   */
  private var frustumWidth = Float.MIN_VALUE
  /**
   * Volatile because frame callbacks set it and drawing clears it; both paths also hold the
   * renderer's lock.
   */
  @Volatile private var hasNewFrame = false
  /**
   * -1 never equals a real size, so the first resize always notifies the listener.
   */
  private var lastSurfaceWidth = -1
  private var lastSurfaceHeight = -1

  private val clearColor = stateHandler.getSettingsModel(CameraSettings::class.java).getBackgroundColor()

  private val previewTextureCache = ConditionalCache<GlCameraTexture> {
    it.releaseGlContext()
  }

  private val glOperatorCache = ConditionalCache<GlOperator>(
      destructor = GlOperator::release,
  )

  private val listener: Callback? = callback

  @Synchronized
  override fun onFrameAvailable(texture: GlCameraTexture) {
    hasNewFrame = true
    listener!!.requestRender()
  }

  /**
   * Called when the source size of the camera frames has changed.
   * @param sourceRotation The rotation of the input frames
   * @param width The new width of the frames
   * @param height The new height of the frames
   */
  override fun onSourceSizeChanged(sourceRotation: Int, width: Int, height: Int) {
    // Adding 270 mod 360 turns 90 into 0 and 0 into 270. updateMatrices resets the texture and
    // view matrices, and its flip of transformMatrix is then replaced by this plain rotation. A
    // 1920×1080 source gives cameraAspect 1.78.
    val rotation = (sourceRotation + 270) % 360
    updateMatrices()
    Matrix.setIdentityM(transformMatrix, 0)
    Matrix.rotateM(transformMatrix, 0, -rotation.toFloat(), 0f, 0f, 1f)
    cameraAspect = width.toFloat() / height.toFloat()
  }

  @UiThread
  fun bindPreview(preview: Preview, useFront: Boolean) {
    // If no texture exists yet, the stored preview is attached when onDrawFrame creates one.
    this.preview = preview
    previewTextureCache.value?.attachPreview(preview, camera)
  }

  fun getCamera(): Camera {
    return camera
  }

  override fun resize(width: Int, height: Int) {

    // Only the first resize sets the ratio: 1080×1920 gives 0.5625, and later sizes keep it. The
    // eye sits at z = 5 looking at the origin, so near plane 5 puts z = 0 exactly on the near
    // plane.
    val frustumWidth = when (frustumWidth) {
      Float.MIN_VALUE -> width.toFloat() / height.toFloat()
      else -> frustumWidth
    }
    this.frustumWidth = frustumWidth
    Matrix.frustumM(projectionMatrix, 0, -frustumWidth, frustumWidth, -1f, 1f, 5f, 7f)
    // The listener is the preview view, whose onSurfaceChanged queues another resize of the same
    // size; this check keeps that second call from notifying again.
    if (width != lastSurfaceWidth || height != lastSurfaceHeight) {
      lastSurfaceWidth = width
      lastSurfaceHeight = height
      listener?.onSurfaceChanged(width, height)
    }
  }

  override fun onSurfaceCreated(config: EGLConfig) {
    GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3])
    synchronized(this) {
      hasNewFrame = false
    }
  }

  fun release() {
    previewTextureCache.clear()
    glOperatorCache.clear()
    // Camera keeps no renderer list, only the transform listeners, so removing the listener is
    // all there is to undo (a call to a missing unregisterRenderer stood here).
    camera.removeListener(this)
  }

  /**
   * Scaling x by -1 and then rotating 180° about z maps (x, y) to (x, -y), a vertical flip. The
   * eye sits at (0, 0, 5) with y up.
   */
  fun updateMatrices() {
    Matrix.setIdentityM(textureMatrix, 0)
    Matrix.setIdentityM(transformMatrix, 0)
    Matrix.rotateM(transformMatrix, 0, 180f, 0f, 0f, 1f)
    Matrix.scaleM(transformMatrix, 0, -1f, 1f, 1f)
    Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 5.0f, 0f, 0f, 0f, 0f, 1.0f, 0.0f)
  }

    @Synchronized
    override fun onDrawFrame() {
      try {
        // The texture is kept as long as it exists
        val textureBuilder = previewTextureCache.builder
        // Marking the entry valid keeps the texture, so once created it is reused for every frame.
        textureBuilder.valid = true
        var cachedTexture = textureBuilder.cache.value
        if (cachedTexture == null) {
          cachedTexture = GlCameraTexture().apply {
            setFilterAndWrapMode(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
            setFrameListener(this@PreviewRenderer)
            val currentPreview = preview
            if (currentPreview != null) {
              camera.withProvider {
                this.attachPreview(currentPreview, getCamera())
              }
            }
          }
          textureBuilder.cache.value = cachedTexture
        }
        val previewTexture: GlCameraTexture = cachedTexture

        previewTexture.setFilterAndWrapMode(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        // Check if a frame is available from the camera
        if (hasNewFrame) {
          previewTexture.updateTexImage()
          // Get the current camera transform
          previewTexture.getTransformMatrix(textureMatrix)

          hasNewFrame = false
        }
        // Render the camera frame to our destination

        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3])


        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, transformMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0)

        val previewWidth = callback.width
        val previewHeight = callback.height

        // The operator is rebuilt whenever the view size changes
        val operatorBuilder = glOperatorCache.builder
        val currentOperator = glOperatorCache.value
        // A missing operator, or one whose size differs from the view, marks the cache invalid.
        // Turning a 1080×1920 view into 1920×1080 destroys the old operator and builds a new one.
        operatorBuilder.valid = currentOperator != null &&
            currentOperator.getWidth() == previewWidth &&
            currentOperator.getHeight() == previewHeight
        val operatorCache = operatorBuilder.cache
        var glOperator = operatorCache.value
        if (glOperator == null || !operatorBuilder.valid) {
          if (glOperator != null) {
            operatorCache.destructor.invoke(glOperator)
          }
          glOperator = GlOperator(stateHandler, previewWidth, previewHeight).apply {
            setOperations(
                GlCameraInputCorrectionOperation::class.java,
                GlFilterOperation::class.java,
                GlCameraDrawOperation::class.java,
            )
          }
          operatorBuilder.cache.value = glOperator
        }
        glOperator.render(previewTexture, true)
      } finally {
        // Runs even when drawing throws, so the callback always learns that the pass ended.
        listener?.onFrameRendered()
      }
    }

    interface Callback {
    fun onSurfaceChanged(width: Int, height: Int)

    fun onFrameRendered()

    fun requestRender()
  }
}
