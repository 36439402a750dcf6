/*
 * Camera preview surface that hands all GL drawing to a PreviewRenderer built on the shared Camera
 * instance. Binding a preview records the facing flag, passes the preview to the renderer and
 * notifies the CameraState model. Surface size changes, frame drawing and pausing are forwarded to
 * the renderer, with resize and release queued as tasks rather than run in place.
 */
package ly.img.android.acs

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import androidx.camera.core.Preview
import ly.img.android.acs.opengl.renderer.PreviewRenderer
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUISurfaceView
import ly.img.android.pesdk.utils.ThreadUtils

class GlCameraPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ImgLyUISurfaceView(context, attrs), CameraView.CameraPreview, PreviewRenderer.Callback {
  private var viewWidth = 0
  private var viewHeight = 0
  val cameraRenderer: PreviewRenderer
  private var frontCamera = true
  private var camera: Camera = Camera.getInstance(context)
  init {
    cameraRenderer = PreviewRenderer(camera, this, stateHandler)
  }

  // startPreview under the name the camera screen calls it by.
  fun F(preview: Preview) = startPreview(preview)

  override fun startPreview(preview: Preview) {
    // Reuses the facing flag from the last applyPreview call, which starts as true.
    applyPreview(preview, frontCamera)
  }

  @Synchronized
  fun applyPreview(preview: Preview, useFront: Boolean) {
    frontCamera = useFront
    cameraRenderer.bindPreview(preview, useFront)
    stateHandler.getStateModel(CameraState::class).onPreviewBound()
  }

  override fun onFrameRendered() {
    setContinuousRendering(false)
  }

  override fun onSurfaceChanged(width: Int, height: Int) {
    queueGlTask { cameraRenderer.resize(width, height) }
  }

  override fun onSizeChanged(
    w: Int,
    h: Int,
    oldw: Int,
    oldh: Int,
  ) {
    viewWidth = w
    viewHeight = h
    super.onSizeChanged(w, h, oldw, oldh)
  }

  /**
   * Returns true once the renderer has the current EGL config. (The GL surface view calls this
   * p(), and the frame drawing below u().)
   */
  override fun p() = true.also {
    // The block runs only for its side effect, and p still returns true; the renderer gets the GL
    // thread's EGL config and sets its clear colour from settings.
    val eglConfig = ThreadUtils.getGlThread().getEglConfig()
    cameraRenderer.onSurfaceCreated(eglConfig)
  }

  override fun pause() {
    // Release is queued like the other renderer work instead of running on the calling thread.
    queueEvent { cameraRenderer.release() }
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
    super.surfaceCreated(holder)
  }

  override fun u() {
    cameraRenderer.onDrawFrame()
  }
}
