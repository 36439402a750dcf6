/*
 * RecyclerView base bound to the StateHandler found from its context, with the display density
 * cached for subclasses. On window attach it calls onStateAttached before passing itself to
 * stateHandler.F. On detach it passes itself to stateHandler.Q before calling onStateDetached.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import com.renratro.android.obfuscated.StateHandlerProvider

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Outside edit mode, a missing StateHandler escapes the constructor as
 * StateHandlerNotFoundException.
 */
open class ImgLyUiRecyclerView @JvmOverloads @Throws(StateHandler.StateHandlerNotFoundException::class) constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), StateHandlerProvider {

  var uiDensity: Float
  final override val stateHandler: StateHandler


  open fun onStateAttached(stateHandler: StateHandler) {}
  open fun onStateDetached(stateHandler: StateHandler) {}

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    onStateAttached(stateHandler)
    stateHandler.F(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler.Q(this)
    onStateDetached(stateHandler)
  }

  init {
    uiDensity = context.resources.displayMetrics.density

    // is loading the layout in IntelliJ Idea Plugin
    stateHandler = if (isInEditMode) StateHandler(context) else StateHandler.n(context)
  }
}
