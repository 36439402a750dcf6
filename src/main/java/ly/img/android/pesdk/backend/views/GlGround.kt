/*
 * Draws the editor preview with a RoxOperator on the GL worker thread, and turns touch input into
 * layer selection, layer touches or pan and zoom of the preview. State updates such as
 * onShowStateUpdated and onChanged copy or refresh the transformation and then call refreshRender,
 * which reaches A(false). On the worker thread, u() sets GL state and clears to backgroundColor
 * before renderFrame snapshots uiSafeTransformation into glSafeTransformation and renders. The
 * operator is built in p() once the stage has a size, r() attaches the view to showState, and t()
 * releases the layers and the operator. Every read of layerSettingsList is wrapped in h0() and a
 * finally block with w0().
 */
package ly.img.android.pesdk.backend.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.ClassArrays
import com.renratro.android.obfuscated.CanvasDrawable
import com.renratro.android.obfuscated.Interpolation
import com.renratro.android.obfuscated.Matrix2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.ResourceIdsPrimary
import com.renratro.android.obfuscated.TrackedTouchEvent
import com.renratro.android.obfuscated.ViewIds
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUISurfaceView
import ly.img.android.pesdk.kotlin_extension.maxFloat as f

/**
 * Defines a View that renders a preview of a chosen Photo or Video
 */
open class GlGround @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImgLyUISurfaceView(context, attrs, defStyleAttr), RoxOperator.Listener {

    /**
     * These are resolved through stateHandler on first access rather than at construction.
     */
    private val editorSaveState by lazy { stateHandler.u(EditorSaveState::class.java) }
    private val layerListSettings by lazy { stateHandler.u(LayerListSettings::class.java) }
    private val transformSettings by lazy { stateHandler.u(TransformSettings::class.java) }
    private val canvasSettings by lazy { stateHandler.u(CanvasSettings::class.java) }

    private var backgroundColor = floatArrayOf(0f, 0f, 0f, 1f)
    /**
     * Float.MIN_VALUE means no ratio has been recorded yet, so onSizeChanged stores w / h only on
     * the first size change.
     */
    private var aspectRatio = Float.MIN_VALUE
    override var allowBackgroundRender: Boolean = false
    private var zoom = 1f
    private var translateX = 0f
    private var translateY = 0f
    private var startZoom = 0f
    private var startTranslateX = 0f
    private var startTranslateY = 0f
    /**
     * Scratch arrays reused on every pan or zoom event, passed to showState.zoomTo instead of
     * allocating new ones.
     */
    private val focusPoint = FloatArray(2)
    private val stagePosition = FloatArray(2)
    var roxOperator: RoxOperator? = null
    /**
     * uiSafeTransformation is written on the main thread, and renderFrame copies it into
     * glSafeTransformation, so one frame and its capture use a single snapshot.
     */
    var uiSafeTransformation: Matrix2 = Matrix2.permanent()
    var glSafeTransformation: Matrix2 = Matrix2.permanent()
    var stage = Rect()
    /**
     * touchDown and touchMove remember which gesture kind began the current touch sequence, and
     * isDrawTouch marks that a layer has received touch events.
     */
    private var touchDown = false
    private var touchMove = false
    private var isDrawTouch = false
    /**
     * Holds a layer that is activated for touches while canvasSettings.i0() is true and no layer
     * is active. It is kept across events until the action up.
     */
    var currentTempMovableLayer: AbsLayerSettings? = null
    private var captureTexture: GlFrameBufferTexture? = null

    init {
        id = ViewIds.groundId
    }

    @Suppress("UNNECESSARY_SAFE_CALL")
    @AnyThread
    override fun A(ignoreLoading: Boolean) {
        // A render request is forwarded only when q() is true or a save is in progress, otherwise
        // it is dropped.
        if (q() || editorSaveState?.X() == true) {
            super.A(ignoreLoading)
        }
    }

    /**
     * Scans from the last index down. onDraw paints in index order, so the first hit is the
     * topmost touchable layer. The result is null for an empty list or a miss, and w0() still runs
     * on the early return.
     */
    fun findLayerAt(pointer: TrackedTouchEvent): AbsLayerSettings? {
        layerListSettings.h0()
        try {
            for (i in layerListSettings.layerSettingsList.lastIndex downTo 0) {
                layerListSettings.layerSettingsList[i].let {
                    if (it.layer.isTouchable && it.layer.containsTouch(pointer)) {
                        return it
                    }
                }
            }
            return null
        } finally {
            layerListSettings.w0()
        }
    }

    @AnyThread
    open fun refreshRender() {
        A(false)
    }

    /**
     * Only layers flagged isSizeDirty are resized to the current stage, and nothing happens while
     * q() is false.
     */
    fun updateLayerStages() {
        if (q()) {
            layerListSettings.h0()
            try {
                layerListSettings.layerSettingsList.forEach {
                    (it.layer).let {
                        if (it.isSizeDirty) {
                            it.updateSize(stage.width(), stage.height())
                        }
                    }
                }
            } finally {
                layerListSettings.w0()
            }
        }
    }

    @WorkerThread
    open fun renderFrame() {
        glSafeTransformation.set(uiSafeTransformation)

        // Background rendering lasts only while editorSaveState.X() is true. After that the flag
        // is reset and stays false until enableBackgroundRender is called again.
        if (allowBackgroundRender && editorSaveState?.X() != true) {
            allowBackgroundRender = false
        }
        // Background renders skip onPreviewFrameRendered and capture. captureRequested is not
        // cleared here, so every foreground frame captures while it stays set.
        if (allowBackgroundRender) {
            roxOperator?.render(false)
        } else {
            roxOperator?.render(true)
            showState.onPreviewFrameRendered()
            if (captureRequested) {
                lastCapture = captureBitmap()
            }
        }
    }

    fun prepareTransform() {
        v()
    }

    @MainThread
    fun requestRedraw() {
        invalidate()
    }

    fun refreshUi() {
        w()
    }

    fun applyBackgroundColor(layerListSettings: LayerListSettings) {
        backgroundColor = layerListSettings.backgroundColor
        refreshRender()
    }

    /**
     * The elvis return leaves the frame rate unchanged when there is no video source, no format
     * info or no frame rate.
     */
    fun applyFrameRate(loadState: LoadState) {
        setFrameRate(
            loadState.getVideoSource()?.fetchFormatInfo()?.frameRate?.toFloat() ?: return
        )
    }

    /**
     * Four flags classify the event. isMultiTouch needs one pointer, mode flag 1 and
     * canvasSettings.i0() false. isMoving needs two pointers, mode flag 2 and no temporary layer.
     * isMoveTouch needs mode flag 4 and a parent-handled event, and isDoubleTapTouch needs mode
     * flag 8 and a double tap.
     */
    @MainThread
    open fun handleTouch(event: TrackedTouchEvent): Boolean {

        // Test in which state we are already
        val isMultiTouch =
            !canvasSettings.i0() && showState.hasEditorModeFlag(1) && event.pointerCount == 1
        val isMoving =
            currentTempMovableLayer == null && showState.hasEditorModeFlag(2) && event.pointerCount == 2
        val isMoveTouch =
            showState.hasEditorModeFlag(4) && event.isHandledByParent
        val isDoubleTapTouch =
            showState.hasEditorModeFlag(8) && event.isDoubleTapped

        // Once a gesture has started, an event of neither gesture kind can only end it on action
        // up. This cancels any layer touch and resets both gesture flags.
        if ((touchMove || touchDown) && !isMoving && !isMultiTouch) {
            event.let {
                if (it.isActionUp) {
                    if (isDrawTouch) {
                        showState.onLayerEventCanceled()
                        isDrawTouch = false
                    }
                    showState.onLayerTouchEnd()
                    touchDown = false
                    touchMove = false
                }

            }
        } else {
            // The gesture kind is recorded from this event, then the branches apply in priority
            // order: double tap, selection by hit test, layer touch, and finally pan and zoom.
            touchDown = isMultiTouch
            touchMove = isMoving

            if (isDoubleTapTouch) {
                showState.onLayerDoubleTapped()
            } else if (isMoveTouch) {
                if (isDrawTouch) {
                    showState.onLayerEventCanceled()
                    isDrawTouch = false
                }
                var touchLayer: AbsLayerSettings? = null

                layerListSettings.h0()
                try {
                    // This is the same topmost-first hit test as findLayerAt. setSelectedLayer
                    // receives null when no touchable layer contains the event.
                    for (i in layerListSettings.layerSettingsList.lastIndex downTo 0) {
                        val layerSettings = layerListSettings.layerSettingsList[i]
                        if (layerSettings.layer.isTouchable && layerSettings.layer.containsTouch(event)) {
                            touchLayer = layerSettings
                            break
                        }
                    }
                } finally {
                    layerListSettings.w0()
                }
                layerListSettings.setSelectedLayer(touchLayer)

            } else if (!isMoving && !isMultiTouch) {

                if (event.isHandled) {
                    showState.onLayerTouchStart()
                }
                // The active or selected layer receives the event directly. Without one, and only
                // when canvasSettings.i0() is true, a layer found by hit test or kept from earlier
                // events receives it.
                var movableLayer: AbsLayerSettings? =
                    layerListSettings.activeOrSelectedLayer

                val movableLayerListener = movableLayer?.layer
                if (movableLayerListener != null) {
                    isDrawTouch = true
                    movableLayerListener.onTouch(event)
                } else if (canvasSettings.i0() && (event.isHandled || currentTempMovableLayer != null)) {
                    movableLayer = currentTempMovableLayer ?: findLayerAt(event)
                    movableLayer?.let {
                        currentTempMovableLayer = it
                        // Activating and deactivating the layer brackets the onTouch call.
                        it.setActiveState(true, false)
                        isDrawTouch = true
                        it.layer.onTouch(event)
                        it.setActiveState(false, false)
                    }
                }

                if (event.isActionUp) {
                    // Start a history save process if a movableLayer was moved
                    if (currentTempMovableLayer != null) {
                        // A history entry for LayerListSettings is saved only when a temporary
                        // layer was touched during this gesture.
                        stateHandler.u(HistoryState::class.java).saveState(0, LayerListSettings::class.java)
                    }
                    currentTempMovableLayer = null
                    showState.onLayerTouchEnd()
                }

            } else {
                if (isDrawTouch) {
                    showState.onLayerEventCanceled()
                    isDrawTouch = false
                }
                // On a handled event the current zoom and translation become the baseline. Later
                // events apply the parent's accumulated scale and offset to that baseline instead
                // of compounding per event.
                if (event.isHandled) {
                    startTranslateX = translateX
                    startTranslateY = translateY
                    startZoom = zoom
                } else {
                    val touch = event.diff
                    val parent = event.parent.diff

                    val bounds = showState.getStageRect(MultiRect.obtain())
                    val crop = transformSettings.obtainCropRect()

                    // minScale is the scale at which the crop fits the stage, floored at 0.001.
                    // Example: a 1000x800 stage with a 2000x1000 crop gives min(0.5, 0.8) = 0.5.
                    val minScale = Math.max(
                        0.001f, Math.min(
                            bounds.width() / crop.width(),
                            bounds.height() / crop.height()
                        )
                    )

                    // The zoom field is relative to the fit scale and clamped to between 1 and
                    // maxZoom.
                    zoom = Interpolation.clamp(startZoom * parent.scale, 1f, maxZoom)

                    // This local value shadows the field and is the absolute scale. With relative
                    // zoom 2 and minScale 0.5 it is 1.0.
                    val zoom = minScale * zoom

                    // Allowed pan is half of the scaled crop's overflow, or 0 when it fits. With
                    // the example above it is (2000 − 1000) / 2 = 500 in x and (1000 − 800) / 2 =
                    // 100 in y.
                    val maxSpaceX = f((crop.width() * zoom - bounds.width()) / 2, 0f)
                    val maxSpaceY = f((crop.height() * zoom - bounds.height()) / 2, 0f)

                    // Translation moves against the parent offset and is clamped so that a crop
                    // edge never moves inside the stage.
                    translateX = Interpolation.clamp(startTranslateX - parent.xDiff, -maxSpaceX, maxSpaceX)
                    translateY = Interpolation.clamp(startTranslateY - parent.yDiff, -maxSpaceY, maxSpaceY)

                    // The crop centre is placed at the stage centre shifted by the translation.
                    val focusPoint = focusPoint.also {
                        it[0] = crop.centerX()
                        it[1] = crop.centerY()
                    }
                    val stagePosition = stagePosition.also {
                        it[0] = bounds.centerX() - translateX
                        it[1] = bounds.centerY() - translateY
                    }

                    showState.zoomTo(zoom, focusPoint, stagePosition)

                    // Pooled rects obtained above are returned once zoomTo has used them.
                    touch.recycle()
                    crop.recycle()
                    bounds.recycle()
                }
            }

            // Any action up ends every gesture state, whichever branch ran.
            event.let {
                if (it.isActionUp) {
                    isDrawTouch = false
                    touchDown = false
                    touchMove = false

                }
            }
        }
        // The view consumes every touch event.
        return true
    }

    @MainThread
    open fun onShowStateUpdated(showState: EditorShowState) {
        // The matrix from obtainTransformation is copied into uiSafeTransformation and then
        // recycled.
        showState.obtainTransformation().also {
            uiSafeTransformation.set(it)
            it.recycle()
        }
        refreshRender()
    }

    @AnyThread
    open fun onShowChanged() {
        refreshRender()
    }

    open fun enableBackgroundRender() {
        allowBackgroundRender = true
    }

    @MainThread
    fun ensureScaleFit() {
        // The view refits only when relative zoom is below 1.01, so a user's zoom beyond that is
        // kept.
        if (showState.getRelativeZoom() < 1.01f) {
            showState.fitToStage(true)
        }
    }

    @AnyThread
    override fun onChanged() {
        refreshRender()
    }

    override fun equals(other: Any?): Boolean {
        return !(other == null || javaClass != other.javaClass)
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    @MainThread
    override fun invalidate() {
        super.invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)

        // Only the first size is recorded, while stage follows every resize.
        aspectRatio = if (aspectRatio == Float.MIN_VALUE) w / h.toFloat() else aspectRatio

        // stage is view-local (0, 0, w, h). Unlike updateLayerStages, this resizes every layer
        // whether or not it is flagged dirty.
        stage.set(0, 0, w, h)
        layerListSettings.h0()
        try {
            layerListSettings.layerSettingsList.forEach {
                it.layer?.updateSize(stage.width(), stage.height())
            }
        } finally {
            layerListSettings.w0()
        }
    }

    @MainThread
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val transformation = uiSafeTransformation.copy()
        // touch is recycled in the finally block even if handleTouch throws.
        val touch = TrackedTouchEvent.obtain(event, transformation)
        transformation.recycle()

        try {
            return handleTouch(touch)
        } finally {
            touch.recycle()
        }
    }

    @WorkerThread
    override fun p(): Boolean {
        // No operator is built until the stage has a positive size and showState.getImageBounds() is wider
        // than 1 pixel. Returning false leaves roxOperator unchanged.
        return if (stage.width() > 0 && stage.height() > 0 && showState.getImageBounds().width() > 1) {
            // The operator takes the preview operations from showState and the export operations
            // loaded by ClassArrays. Its listener is this view, so onChanged triggers
            // refreshRender.
            roxOperator = RoxOperator(stateHandler, false).also {
                val operations = showState.getPreviewOperations()
                it.setOperations(*operations)
                it.setExportOperations(
                    *ClassArrays.recursiveClassArrayLoad(
                        ResourceIdsPrimary.secondId,
                        RoxOperation::class
                    )
                )
                it.setListener(this)
            }
            true
        } else false
    }

    public override fun postInvalidate() {
        super.postInvalidate()
    }


    override fun r(stateHandler: StateHandler) {
        super.r(stateHandler)
        // The view registers itself with showState here, and t() undoes this with setGround(null).
        showState.setGround(this)
        showState.obtainTransformation().also {
            uiSafeTransformation.set(it)
            it.recycle()
        }

        // backgroundColor is read from the current settings on attach. applyBackgroundColor
        // replaces it later.
        backgroundColor = stateHandler.getSettings(LayerListSettings::class.java).backgroundColor
        layerListSettings.h0()
        try {
            layerListSettings.layerSettingsList.forEach {
                (it.layer).let { layer ->
                    if (layer.isSizeDirty) {
                    }
                }
            }
        } finally {
            layerListSettings.w0()
        }

        updateLayerStages()
        refreshRender()
    }

    override fun t(stateHandler: StateHandler) {
        super.t(stateHandler)

        // Teardown order is every layer's release, then the operator, then detaching from
        // showState.
        layerListSettings.h0()
        try {
            layerListSettings.layerSettingsList.forEach {
                it.layer.release()
            }
        } finally {
            layerListSettings.w0()
        }

        roxOperator?.onRelease()
        roxOperator = null
        showState.setGround(null)
    }


    @WorkerThread
    override fun u() {
        // Blending, dithering, culling, sample coverage and polygon offset are disabled before
        // every frame. backgroundColor's four components are then passed in index order.
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_DITHER)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_SAMPLE_COVERAGE)
        GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL)

        GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST)

        GlClearScissor.f.e(
                backgroundColor[0],
                backgroundColor[1],
                backgroundColor[2],
                backgroundColor[3]
        )

        renderFrame()
    }

    @WorkerThread
    open fun captureBitmap(): Bitmap? {

        var outLeft = 0
        var outTop = 0
        var outWidth = 0
        var outHeight = 0

        // One texture is created lazily and reused for all later captures.
        val texture: GlFrameBufferTexture = captureTexture ?: GlFrameBufferTexture().also { captureTexture = it }

        with(texture) {
            E(GLES20.GL_LINEAR)
            O(this@GlGround.width, this@GlGround.height)
            // The operator renders between l0 and n0, and n0 always runs. An exception is printed
            // and the method continues with the texture as it is.
            try {
                l0(true, 0)
                roxOperator?.render(true)

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                n0()
            }
        }

        // The crop rect is mapped through glSafeTransformation, which is the same snapshot the
        // frame used, then rounded. Both rects are handed back to RectRecycler.
        val rect = MultiRect.obtain().let {
            showState.getMappedCropRect(glSafeTransformation, it).roundRect().also { cropped ->
                outTop = cropped.left
                outLeft = stage.height() - cropped.bottom
                outWidth = cropped.width()
                outHeight = cropped.height()
                RectRecycler.releaseRecyclable(it)
                RectRecycler.release(cropped)
            }
        }

        // With useOffscreenCopy, the crop-derived region is passed to W. Otherwise Y is called
        // without it.
        return if (useOffscreenCopy) {
            texture.W(
                outTop, outLeft,
                outWidth, outHeight
            )
        } else {
            texture.Y()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The canvas is only filled with a color when showState.isPreviewRendered() is false.
        if (!showState.isPreviewRendered()) {
            canvas.drawColor(stateHandler.getSettings(LayerListSettings::class.java).getBackgroundColor())
        }

        // Layers are painted in list order, so later layers lie above earlier ones. Only layers
        // that are CanvasDrawable with isDrawable set are painted.
        layerListSettings.h0()
        try {
            for (i in layerListSettings.layerSettingsList.indices) {
                layerListSettings.layerSettingsList[i].layer.let { layer ->
                    if (layer is CanvasDrawable && layer.isDrawable) {
                        layer.draw(canvas)
                    }
                }
            }
        } finally {
            layerListSettings.w0()
        }

    }

    companion object {
        @Volatile
        var captureRequested = false

        @Volatile
        var useOffscreenCopy = false

        @Volatile
        var lastCapture: Bitmap? = null

        /**
         * Upper bound for the relative zoom that handleTouch applies.
         */
        var maxZoom = 30f
    }
}
