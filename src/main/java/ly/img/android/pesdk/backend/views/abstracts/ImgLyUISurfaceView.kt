/*
 * Subclass of the GL surface view that registers itself as its own SurfaceHolder callback and
 * caches the display density in its init block. When a surface is created, the destroyed flag is
 * cleared and A is called with true. pauseRendering calls the superclass A with false, and when
 * willDrawUi is set it then invalidates the UI overlay.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder

import androidx.annotation.AnyThread

import java.util.concurrent.atomic.AtomicBoolean

@Suppress("RemoveExplicitSuperQualifier")
abstract class ImgLyUISurfaceView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ly.img.android.opengl.egl.GLSurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

  var willDrawUi: Boolean = true
  private val destroyed = AtomicBoolean(false)

  /**
   * Refresh the show state
   */
  @AnyThread
  fun refreshShowState() {
    showState.invalidateUiOverlay()
  }

  init {
    uiDensity = context.resources.displayMetrics.density
    setWillNotDraw(false)
    holder.addCallback(this)
  }

  @SuppressLint("WrongThread")
  @AnyThread
  fun pauseRendering() {
    // The superclass A is called explicitly with false, and the overlay refresh follows only when
    // willDrawUi is true.
    super.A(false)
    if (willDrawUi) {
      refreshShowState()
    }
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
    // The flag is cleared before A runs, so a recreated surface is no longer marked as destroyed.
    destroyed.set(false)
    A(true)
  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
  }

  override fun surfaceDestroyed(holder: SurfaceHolder) {
    destroyed.set(true)
  }


}
