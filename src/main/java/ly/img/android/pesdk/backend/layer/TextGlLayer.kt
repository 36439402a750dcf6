/*
 * Draws one text sprite into a GL layer and lets the user move, scale, rotate and resize its width
 * by touch. setupText and refreshTexture lay the text out on the main thread through a
 * TextRenderer. loadBitmapCache then sizes a cache, bitmapCacheTask renders the text into
 * glTexture on a worker, and onTextureLoaded runs back on the main thread. M draws each frame
 * either from that cached texture (preview) or by rendering the text straight into a texture at
 * the requested region's size, and passes it to the sticker program. o writes gesture results back
 * to textLayerSettings, while isLoading and refreshPending merge refreshes that arrive during a
 * render.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.Clamp
import com.renratro.android.obfuscated.GestureMath
import com.renratro.android.obfuscated.GlCanvasTexture
import com.renratro.android.obfuscated.GlProgramStickerDraw
import com.renratro.android.obfuscated.ImageSize
import com.renratro.android.obfuscated.IntClamp
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.RenderRequest
import com.renratro.android.obfuscated.Rounding
import com.renratro.android.obfuscated.SpriteGestureHandler
import com.renratro.android.obfuscated.TextCallback
import com.renratro.android.obfuscated.TextConfig
import com.renratro.android.obfuscated.TextRenderer
import com.renratro.android.obfuscated.TrackedTouchEvent
import com.renratro.android.obfuscated.TransformMatrix
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.maxFloat as f
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedVector
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.min

/**
 * Holds the gesture, layout and texture state for one text layer; the settings object passed in is
 * kept as textLayerSettings and is both the source and the target of all placement values.
 */
@SuppressLint("ViewConstructor")
open class TextGlLayer(stateHandler: StateHandler, settings: TextLayerSettings) :
    AbstractSpriteLayer(stateHandler, settings), TextCallback {

    /**
     * Captured at touch start and re-applied on every move while useFixedCenter is set, so scaling
     * and rotating pivot around the sprite's starting destination instead of the fingers.
     */
    private var fixedCenterX: Float = 0f
    private var fixedCenterY: Float = 0f
    /**
     * True while the current gesture drags the width handle; moves then change only the box width,
     * not position, scale or rotation.
     */
    private var isResizingWidth: Boolean = false
    private var useFixedCenter: Boolean = false
    /**
     * Stays false until setupText has laid out the text; refreshTexture and B() return early
     * before that.
     */
    private var isInitialized: Boolean = false
    /**
     * Set once bitmapCacheTask has produced a texture and cleared when glTexture.a() is false;
     * preview frames draw nothing while it is false.
     */
    private var hasTexture: Boolean = false
    /**
     * Written on the worker and read on the main thread, hence volatile. refreshPending records a
     * refresh asked for while isLoading was set, and onTextureLoaded replays it.
     */
    @Volatile
    private var refreshPending: Boolean = false
    @Volatile
    private var isLoading: Boolean = false
    /**
     * Chosen from maskEnabled and TextRenderer.needsMask for the current text; when set,
     * renderText paints the quarter-resolution mask behind the glyphs.
     */
    private var useMask: Boolean = false

    private val textLayerSettings: TextLayerSettings = settings
    private val transformSettings: TransformSettings by stateHandlerResolve<TransformSettings>()
    val loadState: LoadState by stateHandlerResolve<LoadState>()
    /**
     * Per-instance name used to build the cache task's name.
     */
    private val rendererId: String = "TextRenderer" + System.identityHashCode(this)
    /**
     * Reused across gesture events: startVector holds the placement at touch start, currentVector
     * the result for the current move, and handleVector the width handle's position and starting
     * width.
     */
    private var currentVector: TransformedVector = TransformedVector()
    private var startVector: TransformedVector = TransformedVector()
    private var handleVector: TransformedVector = TransformedVector()
    /**
     * The source size is read again from loadState when this flag is set or the cached size is
     * zero; h() sets the flag after a layout change.
     */
    private var isImageSizeDirty: Boolean = true
    private val _imageSize = SingletonReference<ImageSize>({ isImageSizeDirty || it.isZero() }) {
        isImageSizeDirty = false
        loadState.getSourceSize()
    }
    /**
     * cacheSize is the bitmap size bitmapCacheTask renders at. lastCacheSize is the last size
     * requested; new requests are compared against it, and it is zeroed to force the next request
     * to render.
     */
    private var cacheSize: IntArray = intArrayOf(0, 0)
    private var lastCacheSize: IntArray = intArrayOf(0, 0)
    private val renderer: TextRenderer = TextRenderer()
    private val backgroundPaint: Paint = Paint()
    private val uiLayer: ly.img.android.pesdk.ui.layer.a = ly.img.android.pesdk.ui.layer.a()
    /**
     * Snap and rotation-step values are read from the companion fields when each layer is
     * constructed.
     */
    private val spriteGestureHandler: SpriteGestureHandler = SpriteGestureHandler(
        snapDistance,
        snapPaddingTop,
        snapPaddingLeft,
        snapPaddingRight,
        snapPaddingBottom,
        snapToVerticalCenter,
        snapToHorizontalCenter,
        rotationStepsFine,
        stateHandler
    )
    /**
     * GL objects are created lazily through LazyGlValue; glTexture is written by bitmapCacheTask
     * and also by the full-resolution path of M.
     */
    val glTexture: GlCanvasTexture by GlLayerBase.LazyGlValue { GlCanvasTexture() }
    private val glLayerRect: GlLayerRect by GlLayerBase.LazyGlValue { GlLayerRect() }
    val glProgramSticker: GlProgramStickerDraw by GlLayerBase.LazyGlValue { GlProgramStickerDraw() }
    /**
     * Held for the whole of a bitmapCacheTask run, so runs of that task do not overlap.
     */
    private val lock: ReentrantLock = ReentrantLock()

    // System.identityHashCode(null) is always 0
    private val bitmapCacheTask: ThreadUtils.c = object : ThreadUtils.c(rendererId + System.identityHashCode(null)) {
        override fun run() {
            this@TextGlLayer.lock.withLock {
                val workerSafe = renderer.getWorkerState().getWorkerSafe()
                val bounds = workerSafe.obtainRealRectWithBounds()
                val width = cacheSize[0]
                val height = cacheSize[1]
                val texture = glTexture
                texture.M(width, height)
                val canvas = texture.P()
                if (canvas != null) {
                    try {
                        // Clears what a previous, possibly larger, text left behind so only the
                        // new text remains.
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                        canvas.scale(width / bounds.currentWidth(), height / bounds.currentHeight())
                        renderText(canvas, textLayerSettings.L1(), workerSafe)
                    } finally {
                        texture.Q()
                    }
                    // Marked available only when a canvas was obtained; a null canvas leaves
                    // hasTexture as it was.
                    hasTexture = true
                }
                bounds.recycle()
            }
            // Cleared after the lock is released so a waiting refresh can start; onTextureLoaded
            // then replays any refresh that came in during the render.
            isLoading = false
            onTextureLoaded.invokeOnMainThread()
        }
    }

    /**
     * Main-thread completion step: calls F() and, if a refresh was deferred during the render,
     * runs it now so the latest text is not lost.
     */
    private val onTextureLoaded: ThreadUtils.MainThreadTask = object : ThreadUtils.MainThreadTask() {
        @MainThread
        override fun run() {
            F()
            if (refreshPending) {
                refreshPending = false
                refreshTexture()
            }
        }
    }

    /**
     * Lets M, which runs on the render thread, ask the main thread to resize the cache to the
     * sprite's current size after a preview frame.
     */
    private val loadBitmapCacheTask: ThreadUtils.MainThreadTask = object : ThreadUtils.MainThreadTask() {
        @MainThread
        override fun run() {
            loadBitmapCache()
        }
    }

    private val fontLoader: ThreadUtils.d = object : ThreadUtils.d(
        "FontLoader_" + System.identityHashCode(this@TextGlLayer) + System.identityHashCode(null)
    ) {
        override fun run() {
            // loads the typeface off the main thread
            textLayerSettings.L1().getTypeface()
        }
    }

    /**
     * The typeface is fetched by a background task at construction, ahead of setupText reading it
     * on the main thread.
     */
    init {
        u(true)
        fontLoader.enqueue()
    }

    /**
     * Filtering smooths the mask bitmap when renderText stretches it back up by four.
     */
    private val bitmapPaint: Paint = Paint().apply {
        isFilterBitmap = true
    }

    val imageSize: ImageSize
        get() = _imageSize.value

    /**
     * Returns false before setupText has run. Otherwise it clears isLoading and zeroes
     * lastCacheSize, so the next loadBitmapCache call renders the cache again instead of reusing
     * it.
     */
    @WorkerThread
    override fun B(): Boolean {
        if (!isInitialized) {
            return false
        }
        isLoading = false
        lastCacheSize[0] = 0
        lastCacheSize[1] = 0
        return true
    }

    @MainThread
    override fun E(showState: EditorShowState) {
        super.E(showState)
    }

    /**
     * Draws the background, then the optional mask, then the glyphs, with the canvas origin at the
     * text bounds' top-left so callers only need to scale or map the canvas. The shared worker
     * paint is changed for the mask passes and reset to FILL with no xfermode before the final
     * text draw; if DST_OUT were left set, that draw would erase instead of paint. Both
     * bitmapCacheTask and M call this method.
     */
    @WorkerThread
    @Synchronized
    open fun renderText(canvas: Canvas, config: TextConfig, workerSafe: TextRenderer.WorkerSafe) {
        val paint = workerSafe.getPaint()
        backgroundPaint.color = config.getBackgroundColor()
        val bounds = workerSafe.obtainRealRectWithBounds()
        canvas.save()
        try {
            canvas.translate(-bounds.currentLeft(), -bounds.currentTop())
            canvas.drawRect(bounds, backgroundPaint)
            // The text is drawn white at quarter size, then the same glyphs, widened by a stroke,
            // are punched out with DST_OUT, and the result is stretched over the bounds. Bounds of
            // 820x220 give a 205x55 mask.
            if (useMask) {
                // mask is rendered at a quarter of the resolution
                val factor = 4f
                val maskBitmap = Bitmap.createBitmap(
                    Rounding.round(bounds.currentWidth() / factor),
                    Rounding.round(bounds.currentHeight() / factor),
                    Bitmap.Config.ARGB_8888
                )
                val maskCanvas = Canvas(maskBitmap)
                maskCanvas.save()
                maskCanvas.scale(1f / factor, 1f / factor)
                maskCanvas.translate(-bounds.currentLeft(), -bounds.currentTop())
                paint.color = Color.WHITE
                workerSafe.draw(maskCanvas, true)

                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.strokeWidth = factor * 2
                workerSafe.draw(maskCanvas, false)

                paint.style = Paint.Style.FILL
                paint.xfermode = null
                maskCanvas.restore()
                canvas.drawBitmap(maskBitmap, null, bounds, bitmapPaint)
            }
            // Recycled before the final draw because the bounds are not needed after the mask.
            bounds.recycle()

            paint.color = config.getTextColor()
            workerSafe.draw(canvas, false)
        } finally {
            canvas.restore()
        }
    }

    @MainThread
    fun getTextConfig(): TextConfig = textLayerSettings.L1()

    /**
     * Forces a refresh even while a render is in flight, skipping the refreshPending deferral.
     */
    @WorkerThread
    override fun I() {
        refreshTexture(true)
    }

    /**
     * The padding around the text box is one fifth of the line height, so a 50 px line gives 10 px
     * per side.
     */
    @MainThread
    fun getTextPadding(): Float = renderer.getLineHeight() / 5

    /**
     * Per-frame draw. Preview frames reuse the cached glTexture, positioned by the sprite
     * geometry, and post loadBitmapCacheTask; a preview with no texture yet draws nothing.
     * Non-preview frames render the text directly into a texture the size of the requested region.
     * Every pooled object is linked to mark so that one recycle frees them all, including on the
     * early return.
     */
    @WorkerThread
    override fun M(requested: RenderRequest) {
        val mark = RecyclerMark.obtainMark()
        val isPreview = requested.isPreviewMode() && !D()
        val region = requested.getRegion()
        val spriteRect = obtainSpriteRect(requested.getTransformation())
        mark.tail().linkPayload(spriteRect)
        mark.advanceTailTo(spriteRect)

        if (hasTexture || !isPreview) {
            val screenRect = transformSettings.obtainMappedCropRect(requested.getTransformation())
            mark.tail().linkPayload(screenRect)
            mark.advanceTailTo(screenRect)
            val spriteMatrix = obtainSpriteMatrix()
            mark.tail().linkPayload(spriteMatrix)
            mark.advanceTailTo(spriteMatrix)
            spriteMatrix.postConcat(requested.getTransformation())

            if (isPreview) {
                glLayerRect.n(spriteRect, spriteMatrix, region)
                glLayerRect.k(spriteRect, spriteMatrix, screenRect)
                loadBitmapCacheTask.invokeOnMainThread()
            } else {
                val workerSafe = renderer.getWorkerState().getWorkerSafe()
                val layerRect = glLayerRect
                layerRect.n(region, null, region)
                glLayerRect.k(region, null, screenRect)
                // The starting corner values are overwritten by writePoints. The mapping sends the
                // text bounds' corners onto the sprite rect's corners, then through the sprite and
                // request transforms, and finally into coordinates local to the region.
                val textPoints = floatArrayOf(-1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f)
                val spritePoints = floatArrayOf(-1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f)
                val textMatrix = TransformMatrix.obtainIn(mark)
                val textBounds = workerSafe.obtainRealRectWithBounds()
                mark.tail().linkPayload(textBounds)
                mark.advanceTailTo(textBounds)
                // Moves the bounds to the origin to match renderText, which draws with the bounds'
                // top-left at 0,0.
                textBounds.offset(-textBounds.currentLeft(), -textBounds.currentTop())
                textBounds.writePoints(textPoints)
                spriteRect.writePoints(spritePoints)
                textMatrix.setPointMapping(textPoints, spritePoints)
                textMatrix.postConcat(spriteMatrix)
                textMatrix.postTranslate(-region.currentLeft(), -region.currentTop())

                // Skips rendering when the region is at most one pixel in both directions.
                if (region.currentWidth() > 1.0f || region.currentHeight() > 1.0f) {
                    val texture = glTexture
                    texture.M(Rounding.round(region.currentWidth()), Rounding.round(region.currentHeight()))
                    val canvas = texture.P()
                    if (canvas == null) {
                        J()
                        mark.recycle()
                        return
                    }
                    try {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                        canvas.setMatrix(textMatrix)
                        renderText(canvas, textLayerSettings.L1(), workerSafe)
                    } finally {
                        texture.Q()
                    }
                }
            }

            // Gives the crop rect's centre and size as fractions of the region, plus the region's
            // aspect. For a 1000x500 region and a centred 800x400 crop this gives centre 0.5, 0.5,
            // ratios 0.8 and 0.8, and aspect 2. These values and backgroundColor go to the sticker
            // program.
            val centerX = screenRect.centerX() / region.currentWidth()
            val centerY = screenRect.centerY() / region.currentHeight()
            val aspect = region.currentWidth() / region.currentHeight()
            val widthRatio = screenRect.currentWidth() / region.currentWidth()
            val heightRatio = screenRect.currentHeight() / region.currentHeight()

            // When glTexture.a() is false, J() is called and hasTexture is cleared, so later
            // preview frames draw nothing until a new cache render.
            if (!glTexture.a()) {
                J()
                hasTexture = false
            } else {
                glProgramSticker.x(glTexture.v())
                val layerRect = glLayerRect
                val program = glProgramSticker
                layerRect.f(program)
                program.F(glTexture)
                program.J(textLayerSettings.I0())
                program.H(backgroundColor)
                program.G(aspect)
                program.I(centerX, centerY, widthRatio, heightRatio)
                layerRect.j()
                layerRect.e()
            }
        }
        mark.recycle()
    }

    /**
     * Calls the parent, then clears the loading flag and the cache size so the next load renders
     * afresh.
     */
    override fun N() {
        super.N()
        isLoading = false
        lastCacheSize[0] = 0
        lastCacheSize[1] = 0
        F()
    }

    /**
     * Full first-time layout on the main thread. It applies typeface and alignment, passes the
     * text to the renderer and picks the mask. It then either keeps the stored placement and
     * derives the renderer width (when j1() is true) or places the sprite with setInitialPosition.
     * Only after that does it enable and run refreshTexture.
     */
    @MainThread
    fun setupText() {
        val config = textLayerSettings.L1()
        val text = config.getText()
        val textRenderer = renderer
        val paint = textRenderer.getTextPaint()
        paint.typeface = config.getTypeface()
        paint.textAlign = config.getAlign()
        textRenderer.initText(text, false, paint)
        useMask = maskEnabled && TextRenderer.needsMask(text)
        if (textLayerSettings.j1()) {
            updateRendererWidth()
        } else {
            setInitialPosition()
        }
        renderer.update()
        // Set before refreshTexture, which returns early while isInitialized is false.
        isInitialized = true
        refreshTexture()
        F()
    }

    /**
     * Acts only when forced or L() holds, and D() does not. A render starts when there is no cache
     * yet, or when a side differs from the last stored size by more than 128 px: after 512x256, a
     * request of 600x256 reuses the cache while 700x256 renders again. Sizes are bounded by
     * IntClamp to 128..2048, so a 3000 px wide sprite caches at 2048.
     */
    @SuppressLint("WrongThread")
    @MainThread
    open fun updateBitmapCache(width: Int, height: Int, forced: Boolean) {
        if ((forced || L()) && !D()) {
            val clampedWidth = IntClamp.clamp(width, 128, 2048)
            val clampedHeight = IntClamp.clamp(height, 128, 2048)
            val lastWidth = lastCacheSize[0]
            val hasNoCache = !(lastWidth != 0 && lastCacheSize[1] != 0)
            val widthChanged = 128 < abs(width - lastWidth)
            val heightChanged = 128 < abs(height - lastCacheSize[1])
            if (!hasNoCache && !widthChanged && !heightChanged) {
                // Nothing to render, so the loading flag is released at once.
                isLoading = false
            } else {
                lastCacheSize[0] = clampedWidth
                lastCacheSize[1] = clampedHeight
                cacheSize[0] = clampedWidth
                cacheSize[1] = clampedHeight
                // A forced update renders synchronously on the calling thread. Otherwise the task
                // is handed to bitmapCacheTask.enqueue() and finishes later, when isLoading is cleared.
                if (forced) {
                    bitmapCacheTask.run()
                } else {
                    bitmapCacheTask.enqueue()
                }
            }
        }
    }

    /**
     * Sizes the cache from the sprite rect under z(). The condition reads as (not forced and not
     * L()) or D(). When the call is skipped, isLoading is cleared so refreshTexture does not keep
     * deferring every later call.
     */
    @MainThread
    open fun loadBitmapCache(forced: Boolean = false) {
        if (!forced && !L() || D()) {
            isLoading = false
        } else {
            val bounds = obtainSpriteRect(z())
            updateBitmapCache(Rounding.round(bounds.currentWidth()), Rounding.round(bounds.currentHeight()), forced)
            bounds.recycle()
        }
    }

    /**
     * Main-thread callers read the renderer's own layout; other threads use its worker state, the
     * same copy that bitmapCacheTask and M render from.
     */
    fun obtainTextBounds(): MultiRect {
        return if (ThreadUtils.isOnMainThread()) {
            renderer.obtainBounds(MultiRect.obtain())
        } else {
            renderer.getWorkerState().calculateBounds(MultiRect.obtain())
        }
    }

    /**
     * Centres the text bounds on the origin, adds the padding, and scales by absoluteHeight/1000,
     * so layout units assume a sprite 1000 high. For example, bounds of 800x200 with padding 10 at
     * absoluteHeight 500 give -205..205 by -55..55. The centring uses half of right and bottom, so
     * it assumes bounds that start at 0,0. The caller recycles the rect.
     */
    @AnyThread
    open fun obtainSpriteRect(transformation: TransformMatrix): MultiRect {
        val vector = obtainSpriteVector(transformation)
        val scale = vector.absoluteHeight / 1000.0f
        val rect = obtainTextBounds()
        rect.offset(-rect.currentRight() / 2f, -rect.currentBottom() / 2f)
        rect.outset(getTextPadding())
        rect.scaleFromOrigin(scale)
        vector.recycle()
        return rect
    }

    /**
     * Moves the origin-centred sprite rect to the absolute position, mirrors it horizontally when
     * k1() is true, then rotates it by sourceRotation around the same point.
     */
    @AnyThread
    open fun obtainSpriteMatrix(): TransformMatrix {
        val vector = obtainSpriteVector(null)
        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(vector.absoluteX, vector.absoluteY)
        if (textLayerSettings.k1()) {
            matrix.postScale(-1.0f, 1.0f, vector.absoluteX, vector.absoluteY)
        }
        matrix.postRotate(vector.sourceRotation, vector.absoluteX, vector.absoluteY)
        vector.recycle()
        return matrix
    }

    /**
     * Builds the same box in destination units: centred, then moved, mirrored and optionally
     * rotated. With rotated false it yields the unrotated box, which f() passes to drawGuides
     * alongside the rotated one.
     */
    @AnyThread
    open fun obtainSpriteScreenBounds(rotated: Boolean = true): MultiRect {
        val vector = obtainSpriteVector(z())
        val rect = obtainTextBounds()
        val scale = vector.destinationHeight / 1000.0f
        rect.offset(-rect.currentRight() / 2f, -rect.currentBottom() / 2f)
        rect.outset(getTextPadding())
        rect.scaleFromOrigin(scale)
        rect.offset(-rect.centerX(), -rect.centerY())

        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(vector.destinationX, vector.destinationY)
        if (textLayerSettings.k1()) {
            matrix.postScale(-1.0f, 1.0f, vector.destinationX, vector.destinationY)
        }
        if (rotated) {
            matrix.postRotate(vector.destinationRotation, vector.destinationX, vector.destinationY)
        }
        matrix.mapRect(rect)
        matrix.recycle()
        vector.recycle()
        return rect
    }

    /**
     * Combines the given transformation, the source image size and the placement stored in
     * textLayerSettings; the caller must recycle the vector.
     */
    open fun obtainSpriteVector(transformation: TransformMatrix?): TransformedVector {
        val vector = TransformedVector.a()
        vector.setTransformation(transformation, imageSize.width, imageSize.height)
        vector.setSource(
            textLayerSettings.e1(),
            textLayerSettings.f1(),
            textLayerSettings.O1(),
            textLayerSettings.M1(),
            textLayerSettings.h1()
        )
        return vector
    }

    fun X0(transformSettings: TransformSettings) = onTransformFlipped(transformSettings)

    fun onTransformFlipped(transformSettings: TransformSettings) {
        if (transformSettings.d1() != textLayerSettings.k1()) {
            textLayerSettings.E0()
        }
    }

    /**
     * Lays the text out again from the current config and restarts the cache render. While a
     * render runs, non-forced calls only set refreshPending. Zeroing lastCacheSize makes
     * updateBitmapCache treat the cache as absent, so a render starts even when the size has not
     * changed.
     */
    open fun refreshTexture(forced: Boolean = false) {
        if (!isInitialized) {
            return
        }
        if (isLoading && !forced) {
            refreshPending = true
        } else {
            isLoading = true
            lastCacheSize[0] = 0
            lastCacheSize[1] = 0

            val paint = renderer.getTextPaint()
            val sameTypeface = paint.typeface == getTextConfig().getTypeface()
            val sameText = renderer.getCurrentText() == getTextConfig().getText()
            if (!sameText) {
                useMask = maskEnabled && TextRenderer.needsMask(getTextConfig().getText())
            }
            paint.textAlign = getTextConfig().getAlign()

            // With the same text and typeface, only the width is recomputed: from the text when
            // O1() is negative, otherwise from the stored box. Otherwise the text is passed in
            // again, and autoFitWidth decides which of the two width updates follows.
            if (sameTypeface && sameText) {
                if (textLayerSettings.O1() < 0.0) {
                    updateTextBoxWidth()
                } else {
                    updateRendererWidth()
                }
            } else {
                paint.typeface = getTextConfig().getTypeface()
                renderer.setAutoFitWidth(autoFitWidth)
                renderer.updateText(getTextConfig().getText(), autoFitWidth)
                if (autoFitWidth) {
                    updateTextBoxWidth()
                } else {
                    updateRendererWidth()
                }
            }

            renderer.update()
            loadBitmapCache(forced)
            F()
        }
    }

    /**
     * Measures the text against the stage width in layout units and stores the result, converted
     * back to pixels, as the relative width. A 1080 px stage at scale 0.5 is measured at 2160
     * units.
     */
    @MainThread
    fun updateTextBoxWidth() {
        val vector = obtainSpriteVector(z())
        currentVector.setTransformation(z(), imageSize.width, imageSize.height)
        val stageRect = s().obtainStageRect()
        val scale = vector.absoluteHeight / 1000.0f
        currentVector.q0(renderer.measureWidth(Rounding.round(stageRect.currentWidth() / scale)) * scale)
        stageRect.recycle()
        textLayerSettings.U1(currentVector.relativeWidth)
        vector.recycle()
    }

    /**
     * Places a new sprite at the stage centre with no rotation. The third setDestination value is
     * 75% and the height 5% of the shorter stage side, so a 1080x1920 stage gives 810 and 54. It
     * then fits the box width to the text.
     */
    @MainThread
    open fun setInitialPosition() {
        val mark = RecyclerMark.obtainMark()
        val vector = obtainSpriteVector(z())
        mark.tail().linkPayload(vector)
        mark.advanceTailTo(vector)
        val stageRect = s().obtainStageRect()
        mark.tail().linkPayload(stageRect)
        mark.advanceTailTo(stageRect)
        vector.setDestination(
            stageRect.centerX(),
            stageRect.centerY(),
            min(stageRect.currentWidth(), stageRect.currentHeight()) * 0.75f,
            0.05f * min(stageRect.currentWidth(), stageRect.currentHeight()),
            0.0f
        )
        textLayerSettings.R1(vector.relativeX, vector.relativeY, vector.sourceRotation, vector.relativeHeight, vector.O())
        if (transformSettings.d1() != textLayerSettings.k1()) {
            textLayerSettings.F0()
        }
        updateTextBoxWidth()
        mark.recycle()
    }

    @AnyThread
    override fun c(): Boolean {
        return false
    }

    /**
     * Converts the vector's W() to layout units with the inverse of the /1000 scale; a W() of 400
     * at absoluteHeight 500 gives a renderer width of 800.
     */
    @MainThread
    fun updateRendererWidth() {
        val vector = obtainSpriteVector(z())
        renderer.setWidth(Rounding.round(vector.W() * 1000.0f / vector.absoluteHeight))
        vector.recycle()
    }

    /**
     * When t0() is true, draws the snap guides from the unrotated and rotated screen boxes, then
     * updates uiLayer and draws it.
     */
    @MainThread
    override fun f(canvas: Canvas) {
        super.f(canvas)
        if (textLayerSettings.t0()) {
            val mark = RecyclerMark.obtainMark()
            val gestureHandler = spriteGestureHandler
            val bounds = obtainSpriteScreenBounds(false)
            mark.tail().linkPayload(bounds)
            mark.advanceTailTo(bounds)
            val rotatedBounds = obtainSpriteScreenBounds(true)
            mark.tail().linkPayload(rotatedBounds)
            mark.advanceTailTo(rotatedBounds)
            val vector = obtainSpriteVector(z())
            mark.tail().linkPayload(vector)
            mark.advanceTailTo(vector)
            val stageRect = s().obtainStageRect()
            mark.tail().linkPayload(stageRect)
            mark.advanceTailTo(stageRect)
            gestureHandler.drawGuides(canvas, vector, bounds, rotatedBounds, stageRect)
            mark.recycle()
            updateUiElements()
            uiLayer.a(canvas)
        }
    }

    /**
     * Hit test: the sprite rect, enlarged by a margin, is mapped through the sprite matrix
     * concatenated with z(), and the first pointer is checked against it.
     */
    @MainThread
    override fun g(event: TrackedTouchEvent): Boolean {
        val mark = RecyclerMark.obtainMark()
        val rect = obtainSpriteRect(z())
        rect.outset(f * 10)
        mark.tail().linkPayload(rect)
        mark.advanceTailTo(rect)
        val matrix = obtainSpriteMatrix()
        matrix.postConcat(z())
        mark.tail().linkPayload(matrix)
        mark.advanceTailTo(matrix)
        val isInside = event.isInside(0, rect, matrix)
        mark.recycle()
        return isInside
    }

    /**
     * After a layout change, the transformation is applied again, the source size is marked for
     * reload, and the text is set up again from scratch.
     */
    @MainThread
    override fun h(rect: Rect) {
        G(s().obtainTransformation())
        isImageSizeDirty = true
        setupText()
    }

    /**
     * Touch handling, active only while S() holds. Start events copy the stored placement into
     * startVector and choose between width resizing and moving. Move events rebuild currentVector
     * from startVector plus the gesture difference and write it to textLayerSettings. Release only
     * resets snapping.
     */
    @MainThread
    override fun o(event: TrackedTouchEvent) {
        val mark = RecyclerMark.obtainMark()
        if (S()) {
            updateUiElements()
            startVector.setTransformation(z(), imageSize.width, imageSize.height)
            currentVector.setTransformation(z(), imageSize.width, imageSize.height)
            handleVector.setTransformation(z(), imageSize.width, imageSize.height)
            val spriteBounds = obtainSpriteScreenBounds()
            mark.tail().linkPayload(spriteBounds)
            mark.advanceTailTo(spriteBounds)
            val stageRect = s().getMappedCropRect(z(), MultiRect.obtainRecycledWith(mark))

            if (event.isStart()) {
                startVector.setSource(
                    textLayerSettings.e1(),
                    textLayerSettings.f1(),
                    textLayerSettings.O1(),
                    textLayerSettings.M1(),
                    textLayerSettings.h1()
                )
                val position = event.screenEvent.getPosition(0)
                val element = uiLayer.f0(position)
                // Touching the element whose S() equals a.Y switches to width resizing;
                // handleVector keeps that element's screen position and the starting width.
                if (element != null && element.S() == ly.img.android.pesdk.ui.layer.a.Y) {
                    isResizingWidth = true
                    useFixedCenter = true
                    val elementVector = uiLayer.C()
                    elementVector.setSourcePosition(element.x(), element.y())
                    handleVector.placeDestination(elementVector.destinationX, elementVector.destinationY)
                    elementVector.recycle()
                    handleVector.setSourceWidth(textLayerSettings.O1())
                } else {
                    isResizingWidth = false
                    // Edge elements also pin the centre, so dragging them scales and rotates in
                    // place.
                    useFixedCenter = element is EdgeUIElement
                }
                if (useFixedCenter) {
                    fixedCenterX = startVector.destinationX
                    fixedCenterY = startVector.destinationY
                    event.screenEvent.setFixedCenterPoint(fixedCenterX, fixedCenterY)
                }
                val diff = event.screenEvent.obtainTransformDifference()
                mark.tail().linkPayload(diff)
                mark.advanceTailTo(diff)
                val distance = diff.distance
                // The start position and rotation first pass through the gesture handler, so
                // snapping starts from a consistent base.
                startVector.placeDestination(
                    spriteGestureHandler.resolveStartX(startVector.destinationX, stageRect, spriteBounds),
                    spriteGestureHandler.resolveStartY(startVector.destinationY, stageRect, spriteBounds),
                    spriteGestureHandler.resolveStartRotation(startVector.destinationRotation, distance)
                )
                spriteGestureHandler.resetSnap()
            } else if (event.isRelease()) {
                spriteGestureHandler.resetSnap()
            } else {
                if (useFixedCenter) {
                    event.screenEvent.setFixedCenterPoint(fixedCenterX, fixedCenterY)
                }
                if (isResizingWidth) {
                    val diff = event.screenEvent.obtainTransformDifference()
                    // The handle's distance delta is doubled, matching a box that grows on both
                    // sides of the pinned centre. The minimum is one line height at sprite scale:
                    // a 60 px line at absoluteHeight 500 gives 30.
                    val newWidth = handleVector.destinationWidth + GestureMath.distanceDelta(diff, handleVector.destinationX, handleVector.destinationY) * 2.0f
                    val minWidth = renderer.getLineHeight() * startVector.absoluteHeight / 1000.0f
                    currentVector.g0(f(newWidth, minWidth))
                    textLayerSettings.U1(currentVector.relativeWidth)
                    diff.recycle()
                    updateRendererWidth()
                } else {
                    currentVector.setDestination(startVector.destinationX, startVector.destinationY, startVector.J(), startVector.destinationHeight, startVector.destinationRotation)
                    val diff = event.screenEvent.obtainTransformDifference()
                    mark.tail().linkPayload(diff)
                    mark.advanceTailTo(diff)
                    currentVector.offsetDestination(diff.xDiff, diff.yDiff)
                    currentVector.setDestinationWidth(currentVector.J() * diff.scaleDiff)
                    currentVector.setDestinationHeight(currentVector.destinationHeight * diff.scaleDiff)
                    currentVector.setDestinationRotation(
                        spriteGestureHandler.snapRotation(
                            currentVector.destinationRotation + diff.angleDiff,
                            diff.distance,
                            event.getPointerCount() > 1 || useFixedCenter
                        )
                    )
                    currentVector.setDestinationPosition(
                        spriteGestureHandler.snapX(currentVector.destinationX, stageRect, spriteBounds),
                        spriteGestureHandler.snapY(currentVector.destinationY, stageRect, spriteBounds)
                    )
                    // After snapping, the centre is clamped into the crop rect so the sprite
                    // cannot be dragged off the image.
                    currentVector.setDestinationPosition(
                        Clamp.clamp(currentVector.destinationX, stageRect.currentLeft(), stageRect.currentRight()),
                        Clamp.clamp(currentVector.destinationY, stageRect.currentTop(), stageRect.currentBottom())
                    )
                    textLayerSettings.R1(currentVector.relativeX, currentVector.relativeY, currentVector.sourceRotation, currentVector.relativeHeight, currentVector.O())
                    // A snap shifts startVector by the same offset, so later moves, which start
                    // again from startVector, keep the snapped position.
                    if (spriteGestureHandler.hasSnapOffset()) {
                        startVector.offsetDestination(spriteGestureHandler.getSnapOffsetX(), spriteGestureHandler.getSnapOffsetY())
                    }
                }
            }
            F()
        }
        mark.recycle()
    }

    @MainThread
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        textLayerSettings.f(this)
    }

    @MainThread
    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        textLayerSettings.O(this)
    }

    /**
     * Reacts to settings events only while L() holds. Config, bounding-box and revert events lay
     * the text out again, the listed others only call F(), and unlisted events are ignored.
     */
    override fun p(event: String) {
        if (L()) {
            when (event) {
                "TextLayerSettings.SpriteLayer.COLOR_FILTER" -> F()
                "TextLayerSettings.CONFIG" -> refreshTexture()
                "TextLayerSettings.SpriteLayer.POSITION" -> F()
                "TextLayerSettings.BOUNDING_BOX" -> refreshTexture()
                "TextLayerSettings.STATE_REVERTED" -> refreshTexture()
                "TextLayerSettings.EDIT_MODE" -> F()
                "TextLayerSettings.SpriteLayer.PLACEMENT_INVALID" -> F()
            }
        }
    }

    /**
     * Pushes the current position, rotation and padded sprite size into uiLayer before it is drawn
     * or hit-tested.
     */
    private fun updateUiElements() {
        val vector = TransformedVector.a()
        vector.setTransformation(z(), imageSize.width, imageSize.height)
        vector.setSource(
            textLayerSettings.e1(),
            textLayerSettings.f1(),
            textLayerSettings.O1(),
            textLayerSettings.M1(),
            textLayerSettings.h1()
        )
        val unusedRect = MultiRect.obtain()
        uiLayer.O(z())
        uiLayer.J(vector.absoluteX, vector.absoluteY)
        uiLayer.K(vector.sourceRotation)
        unusedRect.recycle()
        val spriteRect = obtainSpriteRect(z())
        uiLayer.L(spriteRect.width(), spriteRect.height())
        spriteRect.recycle()
        vector.recycle()
    }

    /**
     * Shared by every text layer. With maskEnabled false, as it is by default, useMask stays
     * false.
     */
    companion object {
        @JvmField
        var maskEnabled: Boolean = false
        @JvmField
        var autoFitWidth: Boolean = true
        @JvmField
        var backgroundColor: FloatArray = floatArrayOf(0.09411765f, 0.09411765f, 0.09411765f, 1.0f)
        /**
         * Snap values are read only when a layer is built, so later changes affect only layers
         * created afterwards.
         */
        @JvmField
        var snapDistance: Float = 10.0f
        @JvmField
        var snapPaddingLeft: Float = 0.05f
        @JvmField
        var snapPaddingTop: Float = 0.05f
        @JvmField
        var snapPaddingRight: Float = 0.05f
        @JvmField
        var snapPaddingBottom: Float = 0.05f
        @JvmField
        var snapToHorizontalCenter: Boolean = true
        @JvmField
        var snapToVerticalCenter: Boolean = true
        @JvmField
        var keyCodeRotationSteps: FloatArray = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        @JvmField
        var rotationSteps: FloatArray = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
        /**
         * Refers to the same array as rotationSteps, so editing its elements changes both, but
         * assigning a new array to rotationSteps later does not change it.
         */
        @JvmField
        var rotationStepsFine: FloatArray = rotationSteps
    }
}
