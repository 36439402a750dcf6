/*
 * Draws rotatable focus guides over the editor (a circle for radial, one line for linear, two
 * parallel lines for mirrored) and turns touch gestures into new focus settings. Two
 * TransformedVector instances share the work: focusVector holds the settings as a baseline for hit
 * tests and gestures, while previewVector is reloaded from the settings on every draw and rebuilt
 * from focusVector plus the gesture difference on every move, then written back through
 * FocusSettings.setFocus. updateVectorBounds must run before either vector loads values. Guides
 * show only while fadeAlpha is above zero, which setFadeActive controls, and the matrix and rects
 * are scratch objects reused by drawing and hit testing.
 */
package ly.img.android.pesdk.backend.layer

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent

import androidx.annotation.MainThread

import com.renratro.android.obfuscated.AlphaUtils
import com.renratro.android.obfuscated.BitmapLoader
import com.renratro.android.obfuscated.Drawables
import com.renratro.android.obfuscated.Geometry
import com.renratro.android.obfuscated.Interpolation
import com.renratro.android.obfuscated.Layer
import com.renratro.android.obfuscated.Matrix2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.PesdkUtils
import com.renratro.android.obfuscated.TrackedTouchEvent

import kotlin.math.max

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.MODE
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.minFloat
import ly.img.android.pesdk.utils.TransformedVector

internal open class FocusUILayer(stateHandler: StateHandler) : Layer(stateHandler) {
    private val focusRect = RectF()
    private val thumbRect = RectF()

    /**
     * Set in the isHandled branch of onTouchEvent and kept for the following move events, where it
     * decides whether the gesture resizes the inner radius, rotates and resizes through an outer
     * thumb, or moves and pinches the whole focus.
     */
    private var touchedThumb = FOCUS_THUMB_TYPE.NONE

    private val focusSettings: FocusSettings = stateHandler.getStateModel(FocusSettings::class.java)

    private val innerThumbBitmap: Bitmap = BitmapLoader.load(PesdkUtils.getResources(), Drawables.INNER_THUMB)
    private val outerThumbBitmap: Bitmap = BitmapLoader.load(PesdkUtils.getResources(), Drawables.OUTER_THUMB)
    /**
     * Shared by drawing and hit testing, so every user resets it before setting a new rotation.
     */
    private val matrix: Matrix2 = Matrix2.permanent()

    /**
     * Runs from 1 to 0 after fadeStartDelay, storing each frame's value in fadeAlpha and
     * requesting a render; with the defaults the guides stay fully drawn for 2000 ms, then fade
     * out over 500 ms.
     */
    private val fadeAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        duration = fadeDuration
        startDelay = fadeStartDelay
        addUpdateListener { animation ->
            fadeAlpha = animation.animatedValue as? Float ?: 0f
            requestRender()
        }
    }
    /**
     * Starts at 0, so nothing is drawn until showFocus or a touch down raises it to 1.
     */
    private var fadeAlpha: Float = 0f

    /**
     * Baseline taken from the settings, used for thumb hit tests and as the starting point of each
     * move.
     */
    private val focusVector = TransformedVector.create()
    /**
     * Working copy that draw loads from the settings and onTouchEvent rebuilds before saving.
     */
    private val previewVector = TransformedVector.create()

    private val strokePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = 0x60ffffff
        isAntiAlias = true
        isFilterBitmap = true
    }

    override val isSelectable: Boolean = false

    /**
     * Equality and hash depend only on the runtime class, so any two instances of the same class
     * count as equal, and a hash-based set keeps at most one of them.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other != null && javaClass == other.javaClass
    }

    /**
     * Requests a frame so the guides appear or vanish at once when the layer is added or removed.
     */
    override fun onAttach() {
        super.onAttach()
        requestRender()
    }

    override fun onDetach() {
        super.onDetach()
        requestRender()
    }

    /**
     * Draws the focus guides and thumbs of the current focus mode while they are faded in.
     *
     * @param canvas The Canvas on which can draw on to render it.
     */
    override fun draw(canvas: Canvas) {
        // Only LINEAR, MIRRORED and RADIAL are drawn; any other mode, such as NO_FOCUS, draws
        // nothing.
        if (isVisible && focusModes.contains(focusSettings.focusMode)) {
            // Bounds come first so loadFocus works against the current editor rect and mark.
            updateVectorBounds()

            previewVector.loadFocus(focusSettings.focusX, focusSettings.focusY, focusSettings.focusInnerRadius,
                    focusSettings.focusOuterRadius, focusSettings.focusAngle)

            val centerX = previewVector.centerX
            val centerY = previewVector.centerY
            val angle = previewVector.angle
            val radius = previewVector.radius
            val halfSize = previewVector.halfSize

            // Stroke alpha follows the fade: at fadeAlpha 0.5 the value passed to toAlpha is 64,
            // and stroke width grows with scale, for example 4 at scale 2.
            if (fadeAlpha > 0.0f) {
                strokePaint.strokeWidth = 2 * scale
                strokePaint.alpha = AlphaUtils.toAlpha(128 * fadeAlpha)

                when (focusSettings.focusMode) {
                    MODE.RADIAL -> {
                        focusRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
                        canvas.drawOval(focusRect, strokePaint)
                        drawInnerThumb(canvas, centerX, centerY, angle, radius)
                        // Passing angle + 180 puts the second outer thumb on the opposite side of
                        // the center.
                        drawThumb(canvas, centerX, centerY, angle, halfSize, THUMB_ALIGNMENT.BOTTOM)
                        drawThumb(canvas, centerX, centerY, angle + 180, halfSize, THUMB_ALIGNMENT.BOTTOM)
                    }
                    MODE.LINEAR -> {
                        // Each half of the line reaches five times the larger display side, so it
                        // crosses the whole display at any angle and center; a 1080 by 1920
                        // display gives 9600 on each side.
                        val diagonal = 5.0f * max(displayRect.width(), displayRect.height())

                        val rotatedPoints = mapPointsRotated(centerX, centerY, angle, floatArrayOf(
                                centerX - diagonal, centerY,
                                centerX + diagonal, centerY))

                        drawInnerThumb(canvas, centerX, centerY, angle, radius)
                        canvas.drawLine(rotatedPoints[0], rotatedPoints[1], rotatedPoints[2], rotatedPoints[3], strokePaint)
                        drawThumb(canvas, centerX, centerY, angle, halfSize, THUMB_ALIGNMENT.CENTER)
                    }
                    MODE.MIRRORED -> {
                        val diagonal = 5.0f * max(displayRect.width(), displayRect.height())

                        // The two lines sit radius above and below the center before being rotated
                        // by the focus angle.
                        val rotatedPoints = mapPointsRotated(centerX, centerY, angle, floatArrayOf(
                                centerX - diagonal, centerY - radius, centerX + diagonal, centerY - radius,
                                centerX - diagonal, centerY + radius, centerX + diagonal, centerY + radius))

                        canvas.drawLine(rotatedPoints[0], rotatedPoints[1], rotatedPoints[2], rotatedPoints[3], strokePaint)
                        canvas.drawLine(rotatedPoints[4], rotatedPoints[5], rotatedPoints[6], rotatedPoints[7], strokePaint)

                        drawInnerThumb(canvas, centerX, centerY, angle, radius)
                        drawThumb(canvas, centerX, centerY, angle, halfSize, THUMB_ALIGNMENT.BOTTOM)
                        drawThumb(canvas, centerX, centerY, angle + 180, halfSize, THUMB_ALIGNMENT.BOTTOM)
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun drawInnerThumb(canvas: Canvas, centerX: Float, centerY: Float, angle: Float, radius: Float) {
        canvas.save()
        // Half the bitmap size is capped at radius, so the thumb never exceeds the focus radius; a
        // 48 px bitmap with radius 10 is drawn 20 by 20.
        var width = innerThumbBitmap.width / 2f
        var height = innerThumbBitmap.height / 2f
        width = minFloat(width, radius)
        height = minFloat(height, radius)

        matrix.reset()
        // The rotation goes onto the canvas between save and restore, so rects can be laid out
        // unrotated and later drawing is unaffected.
        matrix.setRotate(angle, centerX, centerY)
        canvas.concat(matrix)

        thumbRect.set(centerX - width, centerY - height, centerX + width, centerY + height)
        canvas.drawBitmap(innerThumbBitmap, null, thumbRect, strokePaint)

        canvas.restore()
    }

    private fun drawThumb(canvas: Canvas, centerX: Float, centerY: Float, angle: Float, offset: Float, alignment: THUMB_ALIGNMENT) {
        canvas.save()

        matrix.reset()
        matrix.setRotate(angle, centerX, centerY)
        canvas.concat(matrix)

        when (alignment) {
            // BOTTOM puts the bitmap's bottom edge offset above the center in the rotated frame,
            // while CENTER centers the bitmap at that point.
            THUMB_ALIGNMENT.BOTTOM -> {
                thumbRect.set(
                        centerX - outerThumbBitmap.width / 2.0f,
                        centerY - outerThumbBitmap.height - offset,
                        centerX + outerThumbBitmap.width / 2.0f,
                        centerY - offset)}
            THUMB_ALIGNMENT.CENTER -> {
                thumbRect.set(
                        centerX - outerThumbBitmap.width / 2.0f,
                        centerY - outerThumbBitmap.height / 2.0f - offset,
                        centerX + outerThumbBitmap.width / 2.0f,
                        centerY + outerThumbBitmap.height / 2.0f - offset)
            }
        }

        canvas.drawBitmap(outerThumbBitmap, null, thumbRect, strokePaint)
        canvas.restore()
    }

    /**
     * The outer thumbs are checked first, so a touch within reach of both picks OUTER_RADIUS.
     */
    private fun findTouchedThumb(screenTouchPos: FloatArray): FOCUS_THUMB_TYPE {
        return when {
            isTouchingOuterRadius(screenTouchPos) -> FOCUS_THUMB_TYPE.OUTER_RADIUS
            isTouchingInnerRadius(screenTouchPos) -> FOCUS_THUMB_TYPE.INNER_RADIUS
            else -> FOCUS_THUMB_TYPE.NONE
        }
    }

    /**
     * Mirrored touches are rotated back by the negative angle into the unrotated frame, where r is
     * the vertical distance to the nearer of the lines at centerY ± radius. Radial uses the
     * distance from the ring: with radius 100 and a touch 90 from the center, r is 10, a hit at
     * scale 1 since 24 ≥ 10. Linear has no inner handle and returns false.
     */
    private fun isTouchingInnerRadius(screenTouchPos: FloatArray): Boolean {
        val r: Float

        when (focusSettings.focusMode) {
            MODE.MIRRORED -> {
                val rotatedTouchPos = mapPointsRotated(focusVector.centerX, focusVector.centerY, -focusVector.angle,
                        floatArrayOf(screenTouchPos[0], screenTouchPos[1]))
                r = Math.min(Math.abs(rotatedTouchPos[1] - focusVector.centerY + focusVector.radius), Math.abs(rotatedTouchPos[1] - focusVector.centerY - focusVector.radius))
            }
            MODE.RADIAL -> r = Math.abs(focusVector.radius - Geometry.distance(screenTouchPos[0], screenTouchPos[1], focusVector.centerX, focusVector.centerY))
            else -> return false
        }

        return touchRadius * scale >= r
    }

    /**
     * The reference points lie halfSize above and below the center and are rotated with the focus;
     * linear tests only the first, since it draws a single outer thumb.
     */
    private fun isTouchingOuterRadius(touchPos: FloatArray): Boolean {
        val rotatedPoints = mapPointsRotated(focusVector.centerX, focusVector.centerY, focusVector.angle, floatArrayOf(
                focusVector.centerX, focusVector.centerY - focusVector.halfSize,
                focusVector.centerX, focusVector.centerY + focusVector.halfSize))

        var distance = Geometry.distance(touchPos[0], touchPos[1], rotatedPoints[0], rotatedPoints[1])

        if (focusSettings.focusMode != MODE.LINEAR) {
            distance = minFloat(Geometry.distance(touchPos[0], touchPos[1], rotatedPoints[2], rotatedPoints[3]), distance)
        }

        return touchRadius * scale >= distance
    }

    // Obfuscated names the event table calls (alias rule): G hideFocus, H refreshFocus, I showFocus, v onShowStateChanged.
    fun G() = hideFocus()
    fun H() = refreshFocus()
    fun I() = showFocus()
    fun v(state: EditorShowState) = onShowStateChanged(state)

    @MainThread
    fun showFocus() {
        setFadeActive(true)
    }

    @MainThread
    fun refreshFocus() {
        invalidate()
    }

    @MainThread
    fun hideFocus() {
        // The fade starts only in a mode other than NO_FOCUS, but a redraw is requested either
        // way.
        if (focusSettings.focusMode != MODE.NO_FOCUS) {
            setFadeActive(false)
        }

        invalidate()
    }

    @MainThread
    override fun onTouchEvent(event: TrackedTouchEvent) {
        if (isVisible && focusModes.contains(focusSettings.focusMode)) {
            // Touch down holds the guides fully visible; touch up schedules the delayed fade.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> setFadeActive(true)
                MotionEvent.ACTION_UP -> setFadeActive(false)
            }

            updateVectorBounds()

            // Screen-space view of the event; it is recycled at the end of this method.
            val screenEvent = event.parent

            when {
                // Reloads the baseline from the settings and, for a single pointer, picks the
                // touched thumb from the first pointer's position.
                event.isHandled -> {
                    focusVector.loadFocus(focusSettings.focusX, focusSettings.focusY, focusSettings.focusInnerRadius,
                            focusSettings.focusOuterRadius, focusSettings.focusAngle)
                    if (event.pointerCount == 1) {
                        val startTouchPos = screenEvent.getPosition(0)

                        touchedThumb = findTouchedThumb(startTouchPos)

                        // Radial inner and all outer drags measure distance and angle around the
                        // focus center, so the origin moves there.
                        if (touchedThumb == FOCUS_THUMB_TYPE.INNER_RADIUS && focusSettings.focusMode == MODE.RADIAL
                                || touchedThumb == FOCUS_THUMB_TYPE.OUTER_RADIUS) {
                            screenEvent.setOrigin(focusVector.centerX, focusVector.centerY)
                        }
                    }
                }
                else -> {
                    // The preview restarts from the baseline on each move, so the gesture
                    // difference is applied once rather than added up across events.
                    previewVector.copyFrom(focusVector.focusX, focusVector.focusY, focusVector.focusAngle,
                            focusVector.focusRadius, focusVector.focusIntensity)

                    // The origin is set on this event too, so obtainTransformDifference measures
                    // around the focus center.
                    if (touchedThumb == FOCUS_THUMB_TYPE.INNER_RADIUS && focusSettings.focusMode == MODE.RADIAL
                            || touchedThumb == FOCUS_THUMB_TYPE.OUTER_RADIUS) {
                        screenEvent.setOrigin(focusVector.centerX, focusVector.centerY)
                    }

                    val diff = screenEvent.obtainTransformDifference()

                    when (touchedThumb) {
                        FOCUS_THUMB_TYPE.INNER_RADIUS -> {
                            when (focusSettings.focusMode) {
                                MODE.RADIAL -> {
                                    // Radial inner drag: the radius changes by how much the
                                    // touch's distance from the center changed.
                                    val newRadius = previewVector.radius + diff.distanceDiff
                                    previewVector.radius = newRadius
                                }
                                MODE.MIRRORED -> {
                                    val rotatedPoints = mapPointsRotated(focusVector.centerX, focusVector.centerY,
                                            mark.adjustAngle(-focusVector.angle), floatArrayOf(diff.currentX, diff.currentY, diff.startX, diff.startY))

                                    // The drag direction depends on the side of the center line and on the flip state.
                                    val distance = if (rotatedPoints[3] < focusVector.centerY != mark.isFlipped)
                                        rotatedPoints[3] - rotatedPoints[1]
                                    else
                                        rotatedPoints[1] - rotatedPoints[3]

                                    // Example: unflipped, the touch starts above the center line
                                    // and moves 20 further up, so distance is 20 and both lines
                                    // move apart by 20.
                                    val newRadius = previewVector.radius + distance
                                    previewVector.radius = newRadius
                                }
                                else -> Unit
                            }
                        }
                        FOCUS_THUMB_TYPE.OUTER_RADIUS -> {
                            // An outer thumb both rotates the focus and changes halfSize; in
                            // linear mode the radius follows as half of halfSize.
                            val newAngle = previewVector.angle + diff.angleDiff
                            previewVector.angle = newAngle

                            val newSize = previewVector.halfSize + diff.distanceDiff
                            previewVector.halfSize = newSize

                            if (focusSettings.focusMode == MODE.LINEAR) {
                                previewVector.radius = previewVector.halfSize / 2
                            }
                        }
                        else -> {
                            // A move away from the thumbs pans, rotates and pinch-scales radius
                            // and halfSize together.
                            previewVector.moveBy(diff.xDiff, diff.yDiff)
                            previewVector.angle += diff.angleDiff

                            previewVector.radius *= diff.scale
                            previewVector.halfSize *= diff.scale

                            // The rect comes from a pool and is recycled after clamping.
                            val layerRect = editorState.getLayerRect(
                                    mark,
                                    MultiRect.obtain()
                            )

                            // The center is held inside the layer rect; with left at 0 and center
                            // at -30, clampedX is 0 and dx is 30.
                            val clampedX = Interpolation.clamp(previewVector.centerX, layerRect.left,
                                    layerRect.right)
                            val clampedY = Interpolation.clamp(previewVector.centerY, layerRect.top,
                                    layerRect.bottom)

                            val dx = clampedX - previewVector.centerX
                            val dy = clampedY - previewVector.centerY

                            // The baseline shifts by the same amount, so later events, which
                            // rebuild the preview from focusVector, start from the clamped
                            // position.
                            if (dx != 0f || dy != 0f) {
                                focusVector.moveCenter(focusVector.centerX + dx, focusVector.centerY + dy)
                            }

                            previewVector.setCenter(clampedX, clampedY)
                            layerRect.recycle()
                        }
                    }
                    // Saving the preview triggers no redraw here; the invalidate at the end
                    // requests it.
                    focusSettings.setFocus(previewVector.normX, previewVector.normY, previewVector.focusIntensity,
                            previewVector.angleRad, previewVector.radiusRad)

                    diff.recycle()
                }
            }

            screenEvent.recycle()
            invalidate()
        }
    }

    // Rotates the given points in place around the center and returns them.
    @Synchronized
    private fun mapPointsRotated(centerX: Float, centerY: Float, angle: Float, points: FloatArray): FloatArray {
        // Resetting first keeps an earlier rotation from stacking onto this one.
        matrix.reset()
        matrix.setRotate(angle, centerX, centerY)
        matrix.mapPoints(points)
        return points
    }

    override fun onInterceptTouchEvent(event: TrackedTouchEvent): Boolean {
        // Never intercepts, so touches still reach other handlers.
        return false
    }

    override fun onShowStateChanged(state: EditorShowState) {
        super.onShowStateChanged(state)
    }

    override fun onDisplayRectChanged(rect: Rect) {
        invalidate()
    }

    private fun setFadeActive(active: Boolean) {
        // Activating cancels any fade and holds full alpha; deactivating also sets full alpha,
        // then restarts the animator so the fade runs again after its start delay.
        if (active) {
            fadeAnimator.cancel()
            fadeAlpha = 1.0f
        } else {
            fadeAlpha = 1.0f
            fadeAnimator.cancel()
            fadeAnimator.start()
        }

        requestRender()
    }

    private fun updateVectorBounds() {
        // Both vectors get the same editor rect size and mark, so hit tests and drawing use
        // matching coordinates.
        val rect = editorState.rect
        focusVector.updateBounds(mark, rect.width(), rect.height())
        previewVector.updateBounds(mark, rect.width(), rect.height())
    }

    private enum class THUMB_ALIGNMENT {
        CENTER, BOTTOM
    }

    private enum class FOCUS_THUMB_TYPE {
        NONE,
        INNER_RADIUS,
        OUTER_RADIUS
    }

    companion object {
        /**
         * Modes that are drawn and react to touches.
         */
        private val focusModes = ArrayList<MODE>().apply {
            add(MODE.LINEAR)
            add(MODE.MIRRORED)
            add(MODE.RADIAL)
        }
        /**
         * Delay and duration are in milliseconds; touchRadius is multiplied by scale before
         * comparing with screen distances.
         */
        private var fadeStartDelay = 2000L
        private var fadeDuration = 500L
        private var touchRadius = 24f
    }
}
