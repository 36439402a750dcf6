// GL renderer stand-in (no GL under Robolectric): the render-side layer of a layer setting (the
// part that draws it into the GL image and takes its touches on the preview). Without GL a layer
// draws nothing and takes no touch: it is not touchable, contains no touch, handles none, is never
// waiting for a new size, and sizing and releasing it do nothing. It is the listener its settings
// create (LayerListener); the UI-layer hooks (attach/detach, draw on the stage canvas, touches,
// display rect) are called by nobody while no GL view exists.
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class Layer() : LayerListener {

    private var handler: StateHandler? = null

    constructor(stateHandler: StateHandler) : this() {
        handler = stateHandler
    }

    /** The state handler the layer was made with. */
    open val stateHandler: StateHandler
        get() = handler ?: throw IllegalStateException("layer made without a state handler")

    /** A property that reads the state model of class T of the handler on every access. */
    inline fun <reified T> stateHandlerResolve() =
        kotlin.properties.ReadOnlyProperty<Any?, T> { _, _ -> stateHandler.getStateModel(T::class.java) }

    /** The editor show state of the handler (stage and image rects). */
    val editorState: EditorShowState
        get() = stateHandler.getStateModel(EditorShowState::class.java)

    /** The transformation from the image to the stage. */
    val mark: TransformMatrix
        get() = editorState.obtainTransformation().let { TransformMatrix.from(it) }

    /** The stage rect the layer is shown in. */
    val displayRect: Rect = Rect()

    /** UI density, to scale touch slop and line widths. */
    val scale: Float
        get() = PesdkUtils.getResources().displayMetrics.density

    open val isSelectable: Boolean = true

    /** Whether the layer is attached to a shown editor stage. */
    var isVisible: Boolean = false
        private set

    open val isTouchable: Boolean
        get() = false

    open fun containsTouch(event: TrackedTouchEvent): Boolean = false

    /** @return true if the touch was handled */
    override fun onTouch(event: TrackedTouchEvent): Boolean = false

    /** Whether the layer waits for updateSize after the preview changed size. */
    open val isSizeDirty: Boolean
        get() = false

    open fun updateSize(width: Int, height: Int) {}

    open fun isHiddenInPreview(): Boolean = false

    open fun release() {}

    open fun onAttach() {
        isVisible = true
    }

    open fun onDetach() {
        isVisible = false
    }

    /** Draws the layer's UI on the stage canvas. */
    open fun draw(canvas: Canvas) {}

    open fun onTouchEvent(event: TrackedTouchEvent) {}

    open fun onInterceptTouchEvent(event: TrackedTouchEvent): Boolean = false

    open fun onShowStateChanged(state: EditorShowState) {}

    open fun onDisplayRectChanged(rect: Rect) {}

    /** Asks for the stage to be drawn again: no GL stage, nothing to draw. */
    open fun invalidate() {}

    /** Asks for a new render of the image: no GL, nothing is rendered. */
    open fun requestRender() {}

    override fun canScale(): Boolean = false

    override fun canMove(): Boolean = false

    override fun onTouchDown(): Boolean = false

    override fun onTouchUp(): Boolean = false

    override fun onTouchAction(event: TrackedTouchEvent) {}

    override fun setViewportSize(viewportWidth: Int, viewportHeight: Int) {}

    override fun setBounds(bounds: Rect) {
        displayRect.set(bounds)
        onDisplayRectChanged(bounds)
    }

    override fun onActivate() {
        onAttach()
    }

    override fun onDeactivate() {
        onDetach()
    }
}
