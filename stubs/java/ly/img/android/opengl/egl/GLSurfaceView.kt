// GL renderer stand-in (no GL under Robolectric): the editor's GL surface view, the base of
// ImgLyUISurfaceView/GlGround/EditorPreview. It is a plain android.view.SurfaceView with no render
// thread and no EGL context: render requests (A, requestRender), GL work queued (queueGlTask, queueEvent), the render thread's pause/resume/release (S, T,
// U, v, w) and the frame rate do nothing, q() says no surface is ready to render, so p() and u()
// (operator setup and frame drawing on the GL thread) are never called. What it keeps is the view
// side: it finds the editor's StateHandler and EditorShowState when built, and when attached to or
// detached from a window it calls the r()/t() hooks and (un)registers itself for the editor's
// events, so the subclass's own state wiring runs. The preview therefore draws no photo.
package ly.img.android.opengl.egl

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class GLSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {

    var uiDensity: Float = 1f

    val stateHandler: StateHandler =
        if (isInEditMode) StateHandler(context) else try {
            StateHandler.n(context)
        } catch (e: StateHandler.StateHandlerNotFoundException) {
            throw RuntimeException("This view need an ImgLyActivity")
        }

    val showState: EditorShowState = stateHandler.u(EditorShowState::class.java)

    /**
     * Whether frames are rendered while the view is paused (export); kept, but nothing renders.
     */
    open var allowBackgroundRender: Boolean = false

    /**
     * Request a frame. There is no render thread, so nothing is rendered.
     */
    @AnyThread
    open fun A(ignoreLoading: Boolean) {
    }

    /**
     * @return whether a GL surface is ready to render: never, here
     */
    fun q(): Boolean = false

    fun v() {
    }

    fun w() {
    }

    /**
     * Builds the render operator on the GL thread; never called, there is no GL thread.
     */
    @WorkerThread
    abstract fun p(): Boolean

    /**
     * Draws a frame on the GL thread; never called, there is no GL thread.
     */
    @WorkerThread
    abstract fun u()

    @CallSuper
    open fun r(stateHandler: StateHandler) {
    }

    @CallSuper
    open fun t(stateHandler: StateHandler) {
    }

    fun setFrameRate(frameRate: Float) {
    }

    /**
     * Whether frames are drawn one after another or only on request: there is no render thread.
     */
    fun setContinuousRendering(continuous: Boolean) {
    }

    /**
     * Request a frame (the camera preview's name for it): nothing is rendered.
     */
    fun requestRender() {
        A(false)
    }

    /**
     * Queue work on the GL thread: dropped, there is no GL thread to run it on.
     */
    fun queueGlTask(task: () -> Unit) {
    }

    fun queueEvent(task: () -> Unit) {
    }

    /**
     * Release of the render thread when the activity finishes: there is none.
     */
    fun U() {
    }

    /**
     * Pause of the render thread with the activity: there is none.
     */
    fun S() {
    }

    /**
     * Resume of the render thread with the activity: there is none.
     */
    fun T() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        r(stateHandler)
        stateHandler.F(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.Q(this)
        t(stateHandler)
    }
}
