/*
 * TextureView base that draws its frames on a GL worker thread through an EGLSurfaceHandler, bound
 * to the StateHandler found from its context. requestUpdate keeps at most one update runnable
 * queued; a request made while that runnable waits sets a flag that triggers one more pass after
 * the frame. On the worker, the first pass runs every SetupInit initializer and then drawFrame. A
 * false result keeps the pass pending and queues a retry. Window attach passes the view to
 * stateHandler.F and requests an update, while detach passes it to stateHandler.Q and posts
 * surfaceHandler.f to the worker thread.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.WorkerThread

import com.renratro.android.obfuscated.StateHandlerProvider

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.reflect.KProperty

import ly.img.android.opengl.egl.EGLSurfaceHandler
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

abstract class ImgLyUITextureView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), StateHandlerProvider {

  companion object

  var uiDensity: Float

  private var renderThread: ly.img.android.opengl.egl.GlThread? = null

  private val thread: ly.img.android.opengl.egl.GlThread
    get() {
      // A dead render thread is dropped and a new one is obtained; the new thread also gets
      // needsInit and pendingUpdate reset, so the initializers run again on it.
      if (renderThread?.isAlive != true) {
        renderThread = null
      }
      return renderThread ?: ThreadUtils
        .obtainGlThread()
        .also {
          // Force a first pass
          needsInit = true
          pendingUpdate = true
          renderThread = it
        }
    }

  private val surfaceHandler = EGLSurfaceHandler()
  private val updateQueued = AtomicBoolean(false)
  private val updateRequested = AtomicBoolean(false)
  var showState: EditorShowState
  private var pendingUpdate: Boolean = true
  private var needsInit = true
  @Volatile
  private var attached = false
  final override val stateHandler: StateHandler
  /**
   * Each SetupInit adds itself here when it is constructed, and the list runs in creation order on
   * the first pending pass.
   */
  private val initializers = mutableListOf<SetupInit<*>>()

  /**
   * SetupInit.value holds this marker until initialize runs, so getValue requires the first update
   * pass to have happened.
   */
  object UninitializedValue

  /**
   * The value is computed on the render thread during the first pass and can be read as a property
   * delegate through the operator getValue.
   */
  inner class SetupInit<T>(var initializer: () -> T) {
    // A field without a getter: a getter getValue() would clash with getValue(): T below.
    @JvmField
    var value: Any? = UninitializedValue


    init {
      initializers.add(this)
    }

    @Suppress("UNCHECKED_CAST")
    fun getValue(): T {
      return value as T
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return getValue()
    }

    fun initialize() {
      value = initializer()
    }

    override fun toString(): String {
      return getValue().toString()
    }
  }


  @WorkerThread
  abstract fun prepareFrame()

  @WorkerThread
  abstract fun drawFrame(): Boolean

  @WorkerThread
  private fun runUpdate(): Boolean {
    // The result is true when nothing is pending or drawFrame succeeded, and only then does the
    // runnable call prepareFrame, s and g.
    return if (pendingUpdate) {
      if (needsInit) {
        needsInit = false
        // first init
        initializers.forEach {
          it.initialize()
        }
      }
      drawFrame().also {
        pendingUpdate = !it
      }
    } else {
      true
    }
  }


  private val updateRunnable = Runnable {

    // The queued flag is cleared before drawing, so a requestUpdate made during this run queues a
    // new pass instead of being dropped.
    if (updateQueued.compareAndSet(true, false)) {
      if (surfaceHandler.h()) {
        if (runUpdate()) {
          prepareFrame()
          surfaceHandler.s()
          surfaceHandler.g()

          // A request that arrived while this run was still waiting in the queue is served by
          // exactly one extra pass.
          if (updateRequested.compareAndSet(true, false)) {
            requestUpdate()
          }
        } else {
          // drawFrame returned false, so pendingUpdate stays true and the same pass is retried.
          requestUpdate()
        }
      } else if (attached) {
        requestUpdate()
      }
    }
  }

  @AnyThread
  fun requestUpdate() {
    // Example: three calls before the runnable starts queue it once and set updateRequested, which
    // yields one extra pass after the frame.
    if (updateQueued.compareAndSet(false, true)) {
      thread.C(updateRunnable)
    } else {
      updateRequested.set(true)
    }
  }

  fun postUpdate() {
    // This runs on the UI thread; both flags are cleared first, so a fresh runnable is queued even
    // while one is thought to be pending.
    post { resetAndUpdate() }
  }

  /**
   * postUpdate under the name the event table calls (TextureViewStateCalls, EditorShowState.RESUME).
   */
  fun onEditorResume() = postUpdate()

  private fun resetAndUpdate() {
    updateQueued.set(false)
    updateRequested.set(false)
    requestUpdate()
  }

  @CallSuper
  open fun onAttach(stateHandler: StateHandler) {
    requestUpdate()
  }

  @CallSuper
  open fun onDetach(stateHandler: StateHandler) {

  }

  fun isAttached(): Boolean {
    return attached
  }

  fun setAttached(attached: Boolean) {
    this.attached = attached
  }

  @CallSuper
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // onAttach runs with attached already true.
    attached = true
    onAttach(stateHandler)
    stateHandler.F(this)
  }

  @CallSuper
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    attached = false
    stateHandler.Q(this)
    // Reading thread here can obtain a new GL thread if the old one died.
    thread.C(Runnable {
      surfaceHandler.f()
    })
    onDetach(stateHandler)
  }

  protected fun finalize() {
    surfaceHandler.r(null)
  }

  init {
    uiDensity = context.resources.displayMetrics.density

    // is loading the layout in IntelliJ Idea Plugin
    stateHandler =
      if (isInEditMode) StateHandler(
        context
      ) else try {
        // Outside edit mode the handler comes from StateHandler.n, and a missing one is rethrown
        // as a RuntimeException.
        StateHandler.n(context)
      } catch (e: StateHandler.StateHandlerNotFoundException) {
        throw RuntimeException("This view need an ImgLyActivity")
      }

    showState = stateHandler.u(EditorShowState::class.java)
    // The surface handler gets this view only after stateHandler and showState are set.
    surfaceHandler.r(this)
  }
}
