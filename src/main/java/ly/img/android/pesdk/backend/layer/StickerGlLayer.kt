/*
 * Renders an image sticker as a textured GL sprite and lets the user move, rotate and scale it by
 * touch. A worker task loads the sticker bitmap at a size derived from the sprite's on-screen
 * pixel count and draws it into a canvas texture. M then draws that texture through
 * StickerGlProgram, with an optional background-removal mask. Touch handling in o turns pointer
 * deltas into new relative position, rotation and width on the settings, with snapping and
 * clamping to the crop bounds. The main thread, the render path and the loader share loadPending,
 * bitmapLoaded, refreshRequested and lastLoadedPixels, and these decide whether a new load starts.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.AsyncTexture
import com.renratro.android.obfuscated.BitmapHelper
import com.renratro.android.obfuscated.CanvasTexture
import com.renratro.android.obfuscated.Interpolation
import com.renratro.android.obfuscated.MathUtils
import com.renratro.android.obfuscated.Matrix2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.RenderRequest
import com.renratro.android.obfuscated.StickerGlProgram
import com.renratro.android.obfuscated.StickerSnapHelper
import com.renratro.android.obfuscated.TextCallback
import com.renratro.android.obfuscated.TrackedTouchEvent
import com.fullstory.FS
import java.util.concurrent.locks.ReentrantLock
import javax.microedition.khronos.opengles.GL10
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.sqrt
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.bgremoval.StickerBackgroundRemovalSupport
import ly.img.android.pesdk.backend.bgremoval.StickerSegmentationHelper
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.minInt as c
import ly.img.android.pesdk.kotlin_extension.maxDouble as e
import ly.img.android.pesdk.kotlin_extension.maxFloat as f
import ly.img.android.pesdk.kotlin_extension.maxLong as h
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.ui.layer.b
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedVector

/**
 * This is the [Layer] implementation for [ImageStickerLayerSettings].
 */
@SuppressLint("ViewConstructor")
open class StickerGlLayer(
    stateHandler: StateHandler,
    override val settings: ImageStickerLayerSettings
) : AbstractSpriteLayer(stateHandler, settings), TextCallback {

    /**
     * Passed as the name of the load task; identityHashCode keeps the names of several layers
     * apart.
     */
    open val debugName: String = "StickerRenderer" + System.identityHashCode(this)

    /**
     * Pixel size of the source image, set by setImageSize during each load; it stays 0 until the
     * first load has read the source.
     */
    open var imageWidth = 0
    open var imageHeight = 0

    /**
     * Indicates if an bitmap load request is given to the loader.
     * This is set to `false` if bitmap loading is complete or aborted
     */
    private var loadPending = false

    /**
     * Indicates if an edge of the sticker is currently being dragged,
     * so that its actual position is designated by [savedX]/[savedY]
     */
    private var edgeDragging = false

    /**
     * Set only by generateTexture once the texture canvas was filled, and cleared by B, N and by M
     * when an async texture is not ready. While it is false, M draws nothing but keeps requesting
     * loads, and applyTransformToSettings returns early.
     */
    private var bitmapLoaded = false
    /**
     * startBitmapLoad runs this task directly for synchronous loads and enqueues it for
     * asynchronous ones.
     */
    open val loadTask: ThreadUtils.c = LoadPictureCacheTask()

    /**
     * B replaces it with a 1x1 CanvasTexture; generateTexture only draws into it while it is a
     * CanvasTexture and returns otherwise.
     */
    open lateinit var texture: d
    private lateinit var glLayerRect: ly.img.android.opengl.canvas.GlSpriteRect
    private lateinit var glProgramSticker: StickerGlProgram
    /**
     * Starts out holding NOTHING_BITMAP and receives the segmentation result in
     * segmentationHelper's callback.
     */
    private lateinit var maskTexture: ly.img.android.opengl.textures.GlBitmapTexture
    /**
     * Copied from the sticker asset in B and on a CONFIG change. While it is true, generateTexture
     * also hands a scaled-down copy to segmentationHelper and then clears the flag.
     */
    private var isTemporary = false

    /**
     * Builds fresh GL objects and resets the load state, so any earlier texture is dropped. When
     * D() holds, the bitmap is loaded on the calling thread and that outcome is returned;
     * otherwise an asynchronous load is started and true is returned at once.
     */
    override fun B(): Boolean {
        bitmapLoaded = false
        loadPending = false
        lastLoadedPixels = -1
        glLayerRect = ly.img.android.opengl.canvas.GlSpriteRect()
        // A 1x1 placeholder; generateTexture resizes it to the computed target size before
        // drawing.
        texture = CanvasTexture(1, 1).apply { A(GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE) }
        glProgramSticker = StickerGlProgram().apply { setUseBlending(true) }
        maskTexture = ly.img.android.opengl.textures.GlBitmapTexture.a.a().apply { J(BitmapHelper.NOTHING_BITMAP) }

        isTemporary = settings.X1().isTemporary

        return if (D()) {
            loadBitmapSynchronously()
        } else {
            reloadBitmapCache()
            true
        }
    }

    @MainThread
    override fun E(editorShowState: EditorShowState) {
        super.E(editorShowState)
    }

    /**
     * Returns the sprite's rectangle in its own frame: the image aspect is fitted into the
     * transformed absolute width and the result is centred on (0,0). This pairs with
     * obtainSpriteMatrix, which supplies position, mirroring and rotation. The caller must recycle
     * the returned rect.
     */
    @AnyThread
    private fun obtainTransformedBounds(_transform: Matrix2): MultiRect {
        val transformedVector = obtainTransformedVector(_transform)
        val rect = MultiRect.obtainFitted(
            e(imageWidth.toDouble(), 1.0),
            e(imageHeight.toDouble(), 1.0),
            transformedVector.absoluteWidth,
            transformedVector.absoluteWidth
        )
        // Centring on the origin lets the sprite matrix rotate and mirror around the sprite's
        // middle.
        rect.offset(-rect.centerX(), -rect.centerY())
        transformedVector.recycle()
        return rect
    }

    /**
     * Builds the sprite-to-layer matrix by translating to the absolute position, then mirroring
     * (when settings.k1() holds) and rotating about that same point. The centred local rect from
     * obtainTransformedBounds thus lands at the sticker's place. It uses a null layer transform,
     * so the caller concatenates the editor transform, as M does, and recycles the matrix.
     */
    @AnyThread
    private fun obtainSpriteMatrix(): Matrix2 {
        val transformedVector: TransformedVector = obtainTransformedVector(null)
        val spriteMatrix: Matrix2 = Matrix2.obtain()
        spriteMatrix.postTranslate(transformedVector.absoluteX, transformedVector.absoluteY)
        if (settings.k1()) {
            spriteMatrix.postScale(
                -1f, 1f, transformedVector.absoluteX, transformedVector.absoluteY
            )
        }
        spriteMatrix.postRotate(
            transformedVector.sourceRotation,
            transformedVector.absoluteX,
            transformedVector.absoluteY
        )
        transformedVector.recycle()
        return spriteMatrix
    }

    /**
     * Returns the screen bounds of the sprite, optionally rotated by the sprite rotation.
     */
    @AnyThread
    fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        // Unlike obtainTransformedBounds, the fit uses the raw image size and destination values
        // under z(), and the rect is mapped to screen space. With withRotation false the result is
        // the box of the unrotated sprite; otherwise it is the bounding box of the rotated one.
        val transformedVector = obtainTransformedVector(z())
        val rect = MultiRect.obtainFitted(
            imageWidth.toDouble(),
            imageHeight.toDouble(),
            transformedVector.destinationWidth,
            transformedVector.destinationWidth
        )
        rect.offset(-rect.centerX(), -rect.centerY())
        val matrix: Matrix2 = Matrix2.obtain()
        matrix.postTranslate(transformedVector.destinationX, transformedVector.destinationY)
        if (settings.k1()) {
            matrix.postScale(-1f, 1f, transformedVector.destinationX, transformedVector.destinationY)
        }
        if (withRotation) {
            matrix.postRotate(transformedVector.destinationRotation, transformedVector.destinationX, transformedVector.destinationY)
        }
        // mapRect yields the enclosing axis-aligned box, so a 100x50 sprite rotated by 90 degrees
        // gives a 50x100 box.
        matrix.mapRect(rect)
        matrix.recycle()
        transformedVector.recycle()
        return rect
    }

    /**
     * Helper method the obtain a vector, which represents the transformed
     * settings of the sprite with respect to the layer.
     *
     * @param layerTransformation [Matrix2] a matrix that is applied to the
     * sticker
     * @return [TransformedVector] a vector with the sticker's position,
     * scale and rotation according to the sprite settings, with respect to
     * the layer ROI.
     */
    fun obtainTransformedVector(layerTransformation: Matrix2?): TransformedVector {
        // Taken from a pool; each caller recycles the vector it receives.
        val transformation: TransformedVector = TransformedVector.E.obtainVector()
        // Relative settings values are resolved against the layer bounds stored by h, so results
        // have zero size until bounds are set.
        transformation.setTransformation(layerTransformation, bounds.width(), bounds.height())
        transformation.setSource(
            settings.e1(),
            settings.f1(),
            settings.Z1(),
            settings.X0()
        )
        return transformation
    }

    /**
     * Reload the bitmap cache may start a task
     */
    @MainThread
    open fun reloadBitmapCache() {
        // While a load is in flight the request is only recorded. updateRunnable, posted when that
        // load finishes, sees refreshRequested and calls this method again.
        if (loadPending) {
            refreshRequested = true
            return
        }
        // Resetting lastLoadedPixels to -1 bypasses the change threshold in startBitmapLoad, so
        // the load runs even if the pixel need did not change.
        lastLoadedPixels = -1
        loadPending = false
        loadBitmapCacheAsync()
    }

    /**
     * Forces a synchronous update of the bitmap cache of this layer
     */
    @WorkerThread
    open fun loadBitmapSynchronously(): Boolean {
        // This is the same reset as in reloadBitmapCache, but a pending load is not waited for,
        // because startBitmapLoad lets synchronous requests through even while loadPending is set.
        lastLoadedPixels = -1
        loadPending = false
        return loadBitmapCacheSync()
    }

    /**
     * Draws the sticker for one render request. Without a loaded bitmap it only keeps loading
     * going in preview and calls J(). Otherwise it places the GL rect from the sprite matrix and
     * the editor transform and restricts it to the mapped crop rect. It then hands the program the
     * texture, the mask, the colour filter and the crop area in viewport-relative units.
     */
    override fun M(renderRequest: RenderRequest) {
        if (!bitmapLoaded) {
            if (renderRequest.isPreviewMode) {
                // loadRunnable reposts itself until a bitmap is loaded, so one call keeps polling.
                loadRunnable.invokeOnMainThread()
            }
            J()
            return
        }

        val transformationToEditor = renderRequest.transformation
        val targetViewport = renderRequest.viewport
        val spriteMatrix: Matrix2 = obtainSpriteMatrix()
        // Concatenating after the sprite matrix applies the editor transform to the sprite once it
        // has been placed on the layer.
        spriteMatrix.postConcat(transformationToEditor)
        val textureBounds: MultiRect = obtainTransformedBounds(transformationToEditor)
        glLayerRect.n(textureBounds, spriteMatrix, targetViewport)

        val screenBounds: MultiRect = s().getMappedCropRect(renderRequest.transformation, MultiRect.obtain())
        glLayerRect.k(textureBounds, spriteMatrix, screenBounds)
        spriteMatrix.recycle()

        // The crop centre and size become fractions of the viewport: a crop centred at x 540 in a
        // 1080-wide viewport gives screenX 0.5.
        val screenX = (screenBounds.centerX() / targetViewport.width())
        val screenY = (screenBounds.centerY() / targetViewport.height())
        val screenW = (screenBounds.width() / targetViewport.width())
        val screenH = (screenBounds.height() / targetViewport.height())
        val viewportAspect = targetViewport.aspect.toFloat()

        // we can recycle the rects here, as all information is passed on to the GL sprite
        textureBounds.recycle()
        screenBounds.recycle()

        // Non-preview renders load synchronously at the sprite's exact pixel count under this
        // transform, so the output is not held to the preview texture size. The threshold in
        // startBitmapLoad may still skip the load.
        if (!renderRequest.isPreviewMode) {
            val pixels: Long = obtainTransformedBounds(transformationToEditor).run {
                val pixels: Long = MathUtils.roundToLong(width() * height())
                this.recycle()
                pixels
            }
            loadBitmapCacheSync(pixels)
        }

        val currentTexture = texture
        // An AsyncTexture that is not ready is not drawn, and clearing bitmapLoaded sends the next
        // frame through the loading path.
        if (currentTexture is AsyncTexture && !currentTexture.isReady()) {
            J()
            bitmapLoaded = false
        } else {
            // render the texture info the target viewport
            glProgramSticker.x(texture.v())
            glLayerRect.f(glProgramSticker)
            glProgramSticker.apply {
                setMaskTexture(maskTexture)
                // The mask is used only when maskTexture.t() exceeds 1, settings.V1() holds and
                // background removal support is YES.
                setUseMask(
                    if (maskTexture.t() > 1 && settings.V1() && settings.S1() == StickerBackgroundRemovalSupport.YES) {
                        1
                    } else {
                        0
                    }
                )
                setImageTexture(texture)
                setColorFilter(settings.I0())
                setClearColor(CLEAR_COLOR)
                setAspect(viewportAspect)
                setScreenArea(screenX, screenY, screenW, screenH)
            }
            glLayerRect.j()
            glLayerRect.e()
        }

        // Every preview frame also triggers an async load check, so a changed on-screen size can
        // lead to a texture of a different resolution.
        if (renderRequest.isPreviewMode) {
            loadRunnable.invokeOnMainThread()
        }
    }

    /**
     * Marks the bitmap as not loaded and clears the load state, so the next M call starts loading
     * again.
     */
    override fun N() {
        super.N()
        bitmapLoaded = false
        loadPending = false
        lastLoadedPixels = -1
        F()
    }

    /**
     * Returns early before bounds exist or a bitmap is loaded, because placement needs both the
     * layer size and the image aspect. When settings.j1() is false, the sticker is centred on the
     * crop rect with a width of 0.75 times the crop's shorter side and rotation 0. For example, a
     * 1000x600 crop gives a width of 450, and the relative values are written back via
     * settings.h2.
     */
    @AnyThread
    private fun applyTransformToSettings() {
        if (bounds.width() == 0 || !bitmapLoaded) {
            return
        }

        if (!settings.j1()) {
            val transformedVector = obtainTransformedVector(z())
            val roi: MultiRect = s().getMappedCropRect(z(), MultiRect.obtain())
            transformedVector.setDestination(
                roi.centerX(),
                roi.centerY(),
                0.75f * Math.min(roi.width(), roi.height()),
                0f
            )
            roi.recycle()
            settings.h2(
                transformedVector.relativeX.toDouble(),
                transformedVector.relativeY.toDouble(),
                transformedVector.sourceRotation,
                transformedVector.relativeWidth.toDouble()
            )
            transformedVector.recycle()

            // When the d1() flag of TransformSettings holds, settings.F0() is applied after the
            // placement.
            if (stateHandler.u(TransformSettings::class.java).d1()) {
                settings.F0()
            }
        }
        F()
    }

    /**
     * Stores the source size and passes the width/height ratio to settings.j2; a height of 0 gives
     * an infinite or NaN double rather than an exception.
     */
    private fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
        settings.j2(width.toDouble() / height)
        F()
    }


    /**
     * Drawn in f and hit-tested in o; its geometry is only current after updateUiLayer has run.
     */
    private val uiLayer: b = ly.img.android.pesdk.ui.layer.b()

    /**
     * Copies the sprite's position, rotation and fitted size under z() into uiLayer. The fourth
     * source value is settings.h1(), where obtainTransformedVector uses X0().
     */
    private fun updateUiLayer() {
        val transformedVector: TransformedVector = TransformedVector.E.obtainVector()
        transformedVector.setTransformation(z(), bounds.width(), bounds.height())
        transformedVector.setSource(
            settings.e1(),
            settings.f1(),
            settings.Z1(),
            settings.h1()
        )

        uiLayer.O(z())
        uiLayer.J(
            transformedVector.absoluteX,
            transformedVector.absoluteY
        )
        uiLayer.K(transformedVector.sourceRotation)
        val spriteRoi = obtainTransformedBounds(z())
        uiLayer.L(spriteRoi.width(), spriteRoi.height())
        spriteRoi.recycle()
        transformedVector.recycle()
    }

    override fun c(): Boolean {
        return false
    }

    @MainThread
    override fun f(canvas: Canvas) {
        super.f(canvas)
        if (settings.t0()) {
            val markRecycle: RecyclerMark = RecyclerMark.d.obtainMark()

            val helper: StickerSnapHelper = stickerHelper

            // Unrotated screen bounds of the sprite
            val baseScreenRoi: MultiRect = obtainSpriteScreenBounds(false)
            markRecycle.tail().linkPayload(baseScreenRoi)
            markRecycle.advanceTailTo(baseScreenRoi)

            // Sprite vector with respect to the current transformation
            val imageOrigin: TransformedVector = obtainTransformedVector(z())
            markRecycle.tail().linkPayload(imageOrigin)
            markRecycle.advanceTailTo(imageOrigin)

            // Rotated screen bounds of the sprite
            val baseRotoScreenRoi2: MultiRect = obtainSpriteScreenBounds(true)
            markRecycle.tail().linkPayload(baseRotoScreenRoi2)
            markRecycle.advanceTailTo(baseRotoScreenRoi2)

            // Bounds of the layer on the screen
            val layout: MultiRect = s().getMappedCropRect(z(), MultiRect.obtainIn(markRecycle))

            helper.drawSnapLines(canvas, imageOrigin, baseScreenRoi, baseRotoScreenRoi2, layout)

            markRecycle.recycle()

            // Update and draw the ui
            updateUiLayer()
            uiLayer.a(canvas)
        }
    }

    /**
     * Reports whether the touch hits the sprite. On a hit, when settings.A and settings.e2() both
     * hold, settings.f2() is called and the bitmap cache is reloaded.
     */
    @MainThread
    override fun g(trackedTouchEvent: TrackedTouchEvent): Boolean {
        val isActive = isTouchInside(trackedTouchEvent)
        if (isActive && settings.A && settings.e2()) {
            settings.f2()
            reloadBitmapCache()
        }
        return isActive
    }

    /**
     * Only stores the layer rect; relative values are resolved against it, and a zero width blocks
     * applyTransformToSettings and computeTargetPixels.
     */
    override fun h(rect: Rect) {
        bounds.set(rect)
    }

    /**
     * This method will translate the input touch motion event to reposition the sprite
     * for the sticker feature.
     *
     * @param event [TrackedTouchEvent] the event target the object and execute the
     * transformation for the current event
     */
    @MainThread
    override fun o(event: TrackedTouchEvent) {
        // Every pooled object obtained in this call is linked to recycleMark and released at the
        // end, whether or not S() holds.
        val recycleMark = RecyclerMark.d.obtainMark()
        // imageTransform keeps the gesture's start state, while stickerTransform is rebuilt from
        // it on every move. Deltas are therefore measured from the start instead of being added up
        // event by event.
        if (S()) {
            updateUiLayer()

            // Copy roi from transform
            imageTransform.setTransformation(z(), bounds.width(), bounds.height())
            // Copy image transformState
            stickerTransform.setTransformation(z(), bounds.width(), bounds.height())
            val isCornerOutsideBorder = false
            // Rotated screen bounds of the sprite
            val baseRotoScreenRoi: MultiRect = obtainSpriteScreenBounds()
            recycleMark.tail().linkPayload(baseRotoScreenRoi)
            recycleMark.advanceTailTo(baseRotoScreenRoi)
            // This is the layer boundings
            val boundings: MultiRect = s().getMappedCropRect(z(), MultiRect.obtainIn(recycleMark))

            // isHandled is taken as the gesture start, and that branch loads the start state from
            // the settings.
            val beginOne: Boolean = event.isHandled
            if (beginOne) {
                // Set the image transformState from the settings
                imageTransform.setSource(
                    settings.e1(),
                    settings.f1(),
                    settings.Z1(),
                    settings.h1()
                )
                val layer = uiLayer
                val pointerPoint = event.screenEvent.getPosition(0)
                // Dragging an edge handle pins the gesture centre to the sprite centre, so pointer
                // motion turns into scale and rotation instead of a move.
                edgeDragging = layer.f0(pointerPoint) is EdgeUIElement

                // Save the actual position temporarily
                if (edgeDragging) {
                    savedX = imageTransform.destinationX
                    savedY = imageTransform.destinationY
                    event.screenEvent.setFixedCenterPoint(
                        savedX,
                        savedY
                    )
                }
                val startValue: TrackedTouchEvent.StartValue = event.screenEvent.obtainDifference()
                recycleMark.tail().linkPayload(startValue)
                recycleMark.advanceTailTo(startValue)

                // Snap the start position and rotation of the sprite
                val touchRadius = startValue.baseDistance
                // The start position and rotation are snapped up front, so the first move
                // continues from a snapped state; reset then clears the helper's snap state.
                imageTransform.placeDestination(
                    stickerHelper.snapStartX(imageTransform.destinationX, boundings, baseRotoScreenRoi),
                    stickerHelper.snapStartY(imageTransform.destinationY, boundings, baseRotoScreenRoi),
                    stickerHelper.snapStartRotation(imageTransform.destinationRotation, touchRadius)
                )
                stickerHelper.reset()
            } else if (event.isActionUp) {
                stickerHelper.reset()
            } else {
                // The fixed centre has to be set again on each move, because the saved position,
                // not the live one, is the pivot.
                if (edgeDragging) {
                    event.screenEvent.setFixedCenterPoint(
                        savedX,
                        savedY
                    )
                }
                stickerTransform.setDestination(
                    imageTransform.destinationX,
                    imageTransform.destinationY,
                    imageTransform.destinationWidth,
                    imageTransform.destinationRotation
                )
                val startValue: TrackedTouchEvent.StartValue = event.screenEvent.obtainDifference()
                recycleMark.tail().linkPayload(startValue)
                recycleMark.advanceTailTo(startValue)

                // Apply move to sprite
                stickerTransform.offsetDestination(startValue.xDiff, startValue.yDiff)
                stickerTransform.setDestinationRotation(stickerTransform.destinationRotation + startValue.angleDiff)
                stickerTransform.g0(stickerTransform.destinationWidth * startValue.scale)


                // Apply snapping on rotation
                stickerTransform.setDestinationRotation(
                    stickerHelper.snapRotation(
                        stickerTransform.destinationRotation,
                        startValue.baseDistance,
                        event.pointerCount > 1 || edgeDragging || isCornerOutsideBorder
                    )
                )
                stickerTransform.setDestinationPosition(
                    stickerHelper.snapX(
                        stickerTransform.destinationX,
                        boundings,
                        baseRotoScreenRoi
                    ),
                    stickerHelper.snapY(
                        stickerTransform.destinationY,
                        boundings,
                        baseRotoScreenRoi
                    )
                )

                // Keep the sprite position inside the layer bounds
                stickerTransform.setDestinationPosition(
                    Interpolation.clamp(
                        stickerTransform.destinationX,
                        boundings.minX,
                        boundings.maxX
                    ),
                    Interpolation.clamp(
                        stickerTransform.destinationY,
                        boundings.minY,
                        boundings.maxY
                    )
                )
                // Set the image position on settings
                settings.h2(
                    stickerTransform.relativeX.toDouble(),
                    stickerTransform.relativeY.toDouble(),
                    stickerTransform.sourceRotation,
                    stickerTransform.relativeWidth.toDouble()
                )


                // After a snap the start state is shifted by the snap offset, so the next move's
                // delta is computed from the snapped place and the sprite does not jump back.
                if (stickerHelper.hasSnapped()) {
                    // Correct the start position if a snap was taken
                    imageTransform.offsetDestination(
                        stickerHelper.snapOffsetX(), stickerHelper.snapOffsetY()
                    )
                }
            }
        }
        recycleMark.recycle()
        F()
    }

    /**
     * Paired with settings.O(this) in onDetachedFromUI.
     */
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.f(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.O(this)
    }

    /**
     * Most keys only call F(). CONFIG switches assets: the image source is invalidated, the
     * temporary flag is re-read, background removal support is reset to UNKNOWN,
     * settings.i2(false) is applied and the bitmap is reloaded. STATE_REVERTED reloads as well.
     */
    override fun onValueReceived(valueKey: String) {
        when (valueKey) {
            "ImageStickerLayerSettings.SpriteLayer.POSITION" -> {
                F()
            }
            "ImageStickerLayerSettings.REMOVE_BACKGROUND" -> {
                F()
            }
            "ImageStickerLayerSettings.CONFIG" -> {
                settings.X1().imageSource().invalidate()
                isTemporary = settings.X1().isTemporary
                settings.g2(StickerBackgroundRemovalSupport.UNKNOWN)
                settings.i2(false)
                reloadBitmapCache()
            }
            "ImageStickerLayerSettings.EDIT_MODE" -> {
                F()
            }
            "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID" -> {
                F()
            }
            "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER" -> {
                F()
            }
            "ImageStickerLayerSettings.STATE_REVERTED" -> {
                reloadBitmapCache()
                F()
            }
        }
    }

    /**
     * Starts a load of the bitmap cache, unless a load is already pending
     * (only for asynchronous loads) or the needed pixel count did not change enough.
     * Returns `true` if a load was started.
     */
    @SuppressLint("WrongThread")
    @AnyThread
    open fun startBitmapLoad(pixelNeeds: Long, synchronous: Boolean): Boolean {
        // Returns false without loading when no pixels are needed (for example, zero bounds),
        // before B has created the texture, or when an async load is already pending.
        if (pixelNeeds == 0L || !(::texture.isInitialized) || (loadPending && !synchronous)) {
            return false
        }
        // Requests are clamped between PIXEL_BUDGET (16384) and maxPixels, which is the source
        // pixel count for bitmaps and unlimited for vector sources.
        val requestedPixels = Interpolation.clampLong(
            pixelNeeds,
            PIXEL_BUDGET,
            maxPixels
        )
        // The first term equals 2*s()+2*q()+4. With s() and q() both 512 it is 2052, so
        // PIXEL_BUDGET wins and a change of 16384 pixels is needed before a reload.
        val densityThreshold = h(
            ((this.texture.s() + 2L) * (this.texture.q() + 2L) - this.texture.s() * this.texture.q()),
            PIXEL_BUDGET
        )
        // A load starts when nothing is loaded, when lastLoadedPixels was forced to -1, or when
        // the need moved by at least the threshold. For example, 100000 loaded and 110000
        // requested differ by 10000, which is less than 16384, so no load starts.
        if (!bitmapLoaded || this.lastLoadedPixels < 0 || abs(requestedPixels - this.lastLoadedPixels) >= densityThreshold) {
            loadPending = true
            // generateTexture sizes the bitmap from lastRequestedPixels.
            lastRequestedPixels = requestedPixels
            lastLoadedPixels = requestedPixels
        } else {
            return false
        }

        if (synchronous) {
            loadTask.run()
        } else {
            loadTask.enqueue()
        }
        return true
    }

    /**
     * -1 forces the next load; otherwise it holds the pixel count of the last started load, which
     * startBitmapLoad compares against.
     */
    private var lastLoadedPixels: Long = -1
    private var lastRequestedPixels: Long = -1
    /**
     * Upper clamp for requests, updated from the source in generateTexture, so requests are
     * unbounded until the first load.
     */
    private var maxPixels: Long = Long.MAX_VALUE

    @WorkerThread
    open fun loadBitmapCacheSync(pixels: Long = computeTargetPixels()): Boolean = startBitmapLoad(pixels, true)

    @MainThread
    open fun loadBitmapCacheAsync(pixels: Long = computeTargetPixels()): Boolean = startBitmapLoad(pixels, false)

    /**
     * Layer rect set by h; sprite geometry is resolved against its width and height.
     */
    private val bounds: Rect = Rect()

    /**
     * Indicates that a reload was requested while a load was pending
     */
    @Volatile
    private var refreshRequested = false

    /**
     * Saves the actual X position temporarily while an edge is dragged
     */
    private var savedX = 0f

    /**
     * Saves the actual Y position temporarily while an edge is dragged
     */
    private var savedY = 0f

    /**
     * Gesture start state, set when a gesture begins in o and shifted after snaps.
     */
    private var imageTransform: TransformedVector = TransformedVector()
    /**
     * Working vector rebuilt from imageTransform on each move in o.
     */
    private var stickerTransform: TransformedVector = TransformedVector()

    /**
     * Maps the first touch point through the inverse sprite matrix into the sprite's centred frame
     * and tests it against the fitted rect with an added margin, so rotation and mirroring are
     * taken into account.
     */
    fun isTouchInside(trackedTouchEvent: TrackedTouchEvent): Boolean {
        val spriteMatrix = obtainSpriteMatrix()
        val screen2image = spriteMatrix.obtainInverted()
        val points = trackedTouchEvent.getPosition(0)
        screen2image.mapPoints(points)
        screen2image.recycle()
        spriteMatrix.recycle()

        val imageRoi: MultiRect = obtainTransformedBounds(z())
        imageRoi.addMargin(f * 10)
        val value = imageRoi.contains(points[0], points[1])
        imageRoi.recycle()
        return value
    }

    /**
     * Area of the fitted sprite under z(); for example, 300x200 gives 60000. It is 0 while bounds
     * are empty, which startBitmapLoad treats as nothing to load.
     */
    fun computeTargetPixels(): Long = if (bounds.width() > 0 && bounds.height() > 0) {
        val bounds = obtainTransformedBounds(z())
        val pixels: Long = MathUtils.roundToLong(bounds.width() * bounds.height())
        bounds.recycle()
        pixels
    } else {
        0L
    }

    /**
     * Posted by finishLoad after each load. It runs the initial placement now that the image size
     * is known, then performs any reload that reloadBitmapCache deferred while the load was
     * pending.
     */
    private val updateRunnable: ThreadUtils.MainThreadTask = object : ThreadUtils.MainThreadTask() {
        override fun run() {
            applyTransformToSettings()
            if (refreshRequested) {
                refreshRequested = false
                reloadBitmapCache()
            }
        }
    }

    /**
     * Loads the sticker bitmap at lastRequestedPixels and draws it into the CanvasTexture. run()
     * holds both the task's monitor and lock, so loads on this task never overlap.
     */
    inner class LoadPictureCacheTask : ThreadUtils.c(debugName) {
        private var asset: ImageStickerAsset? = null
        private val paint: Paint = Paint().apply {
            isAntiAlias = false
            isFilterBitmap = true
        }
        private val lock = ReentrantLock()

        /**
         * Returns the factor that brings the shorter side down to SEGMENTATION_SIZE, passed
         * through f with 1f. A 1024x768 source gives 768/256 = 3, so the segmentation copy is
         * 341x256.
         */
        private fun computeScale(largeSide: Float, smallSide: Float): Float {
            val scaleLimit = if (largeSide / smallSide < 1f) {
                largeSide / SEGMENTATION_SIZE
            } else {
                smallSide / SEGMENTATION_SIZE
            }
            return f(scaleLimit, 1f)
        }

        @Synchronized
        private fun generateTexture() {
            val texture = this@StickerGlLayer.texture as? CanvasTexture ?: return

            // Raised to at least PIXEL_BUDGET, so a stored value of -1 still yields a 16384-pixel
            // texture.
            val pixelNeeds = h(lastRequestedPixels, PIXEL_BUDGET)

            // With no asset, J() is called and bitmapLoaded is left as it was.
            val item = asset
            if (item == null) {
                this@StickerGlLayer.J()
                return
            }

            val imageSource = item.imageSource()
            imageSource.setContext(this@StickerGlLayer.stateHandler.r())
            val sourceSize = imageSource.size

            // Store the width and height to know the size of the real image
            val size = intArrayOf(sourceSize.width, sourceSize.height)
            setImageSize(
                size[0],
                size[1]
            )
            maxPixels = if (imageSource.isVector) Long.MAX_VALUE else ceil((size[0] * size[1]).toDouble()).toLong()

            // Recalculate the texture
            val aspect = size[0].toDouble() / size[1]
            val pixels = pixelNeeds.toDouble()
            val targetWidth = c(sqrt(pixels * aspect).toInt(), 2048)
            val targetHeight = c(sqrt(pixels / aspect).toInt(), 2048)
            val bitmap = imageSource.getBitmap(targetWidth, targetHeight, true)
            if (bitmap == null) {
                this@StickerGlLayer.J()
                return
            }
            // isTemporary is cleared only when the scaled copy could be made, so a failed copy is
            // tried again on the next load.
            if (isTemporary) {
                // Scaled down copy of the source for the background segmentation
                val scale = computeScale(sourceSize.width.toFloat(), sourceSize.height.toFloat())
                val temporaryBitmap = imageSource.getBitmap(
                    (sourceSize.width / scale).toInt(),
                    (sourceSize.height / scale).toInt(),
                    true
                )
                if (temporaryBitmap != null) {
                    isTemporary = false
                    segmentationHelper.lazyProcess(!this@StickerGlLayer.D()) { temporaryBitmap }
                }
            }

            var isFinished = false
            // The texture is resized before its canvas is locked, so the drawn bitmap fills it
            // exactly.
            texture.setSize(targetWidth, targetHeight)

            val canvas = texture.lockCanvas()
            if (canvas != null) {
                try {
                    // Clearing first removes the previous image, including where the new one is
                    // transparent.
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                    val rect = MultiRect.obtainSizedInts(0, 0, targetWidth, targetHeight)
                    canvas.drawBitmap(bitmap, null, rect, paint)
                    rect.recycle()
                    FS.bitmap_recycle(bitmap)
                } finally {
                    // unlockCanvas in finally releases the canvas even if drawing throws.
                    texture.unlockCanvas()
                }
                isFinished = true
            }
            // When no canvas was available, J() is called and bitmapLoaded becomes false.
            if (!isFinished) {
                this@StickerGlLayer.J()
            }
            bitmapLoaded = isFinished
        }

        /**
         * Clears loadPending even after a failed load, so later async requests are not blocked,
         * then posts updateRunnable to the UI thread.
         */
        private fun finishLoad() {
            loadPending = false
            ThreadUtils.postToUiThread(updateRunnable)
            this@StickerGlLayer.F()
        }

        @Synchronized
        override fun run() {
            lock.withLock {
                asset = settings.X1()

                generateTexture()

                finishLoad()
            }
        }
    }

    /**
     * Each run requests an async load and, while no bitmap is loaded, posts itself again and calls
     * F(), polling on the UI thread until a load succeeds.
     */
    private val loadRunnable: ThreadUtils.MainThreadTask = object : ThreadUtils.MainThreadTask() {

        override fun run() {
            loadBitmapCacheAsync()
            if (!bitmapLoaded) {
                ThreadUtils.postToUiThread(this)
                this@StickerGlLayer.F()
            }
        }
    }

    /**
     * Helper that snaps the sticker position and rotation.
     */
    open val stickerHelper: StickerSnapHelper = StickerSnapHelper(
        DEFAULT_THRESHOLD,
        MOVE_SNAP_Y,
        MOVE_SNAP_X,
        SCALE_SNAP,
        ROTATION_SNAP,
        ENABLE_SNAP_Y,
        ENABLE_SNAP_X,
        FINE_ANGLE_STEPS,
        stateHandler
    )

    /**
     * On success the result becomes the mask texture and support is set to YES, otherwise to NO;
     * the helper is released after either outcome.
     */
    private val segmentationHelper = StickerSegmentationHelper().also { helper ->
        helper.onSegmentationDone = { result: android.graphics.Bitmap, isSuccess: Boolean ->
            settings.g2(
                if (isSuccess) {
                    maskTexture.L(result)
                    StickerBackgroundRemovalSupport.YES
                } else {
                    StickerBackgroundRemovalSupport.NO
                }
            )
            helper.release()
        }
    }

    init {
        u(true)
    }

    var spritePaint: Paint = Paint().apply {
        alpha = 255
        isFilterBitmap = true
        isAntiAlias = true
    }

    /**
     * applyTransformToSettings returns early until bounds and a bitmap exist, and updateRunnable
     * runs it again after each load.
     */
    init {
        object : ThreadUtils.MainThreadTask() {
            @MainThread
            override fun run() {
                applyTransformToSettings()
            }
        }.invokeOnMainThread()
        settings.X1().imageSource().invalidate()
        F()
    }

    companion object {
        /**
         * Target side length of the bitmap that is used for the background segmentation.
         */
        val SEGMENTATION_SIZE = 256

        /**
         * Opaque dark grey, 24/255 per channel, passed to the program as its clear colour.
         */
        private val CLEAR_COLOR = floatArrayOf(
            24f / 255f, 24f / 255f, 24f / 255f,
            1f
        )

        /**
         * Lower clamp for requested pixels and the minimum reload threshold: 16384 pixels, as in
         * 128x128.
         */
        @JvmField
        var PIXEL_BUDGET = 128 * 128L

        /**
         * Passed as the first argument to StickerSnapHelper.
         */
        @JvmField
        var DEFAULT_THRESHOLD: Float = 10f

        /**
         * Snap distance for the x position.
         */
        @JvmField
        var MOVE_SNAP_X: Float = 0.05f

        /**
         * Snap distance for the y position.
         */
        @JvmField
        var MOVE_SNAP_Y: Float = 0.05f

        /**
         * Snap distance for the scale.
         */
        @JvmField
        var SCALE_SNAP: Float = 0.05f

        /**
         * Snap distance for the rotation.
         */
        @JvmField
        var ROTATION_SNAP: Float = 0.05f

        /**
         * Enables snapping on position x axis
         */
        @JvmField
        var ENABLE_SNAP_X = true

        /**
         * Enables snapping on position y axis
         */
        @JvmField
        var ENABLE_SNAP_Y = true

        /**
         * Right angles the sprite rotation can snap to.
         */
        @JvmField
        var RIGHT_ANGLES: FloatArray = floatArrayOf(0f, 90f, 180f, 270f, 360f)

        /**
         * Angle steps the sprite rotation can snap to.
         */
        @JvmField
        var ANGLE_SNAP_STEPS: FloatArray =
            floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * The angle steps that are passed to the snap helper.
         */
        @JvmField
        var FINE_ANGLE_STEPS: FloatArray =
            ANGLE_SNAP_STEPS
    }
}
