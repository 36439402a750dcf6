/*
 * Speech-bubble tooltip drawn as a filled rectangle with a pointer triangle under it, hung into
 * the content view of an anchor's root. create attaches an instance and records the anchor.
 * updatePosition then places the bubble so its pointer tip lands on a point given relative to the
 * anchor, keeping the bubble within the screen width by shifting the pointer instead. The bubble
 * shape is rebuilt on size or pointer changes and filled beneath the text.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView

import com.renratro.android.obfuscated.AttrIds
import com.renratro.android.obfuscated.ColorAttrResolver
import com.renratro.android.obfuscated.StateHandlerHolder

import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class ImgLyTooltip @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle), StateHandlerHolder {

    private var anchorView: View? = null
    private var parentView: ViewGroup? = null
    private var offsetThumbX = 0F
    private var thumbX = 0F
    private var thumbY = 0F
    private var density = context.resources.displayMetrics.density

    override var stateHandler: StateHandler = if (!isInEditMode) StateHandler.findInViewContext(context) else StateHandler(context)

    private val path = Path()
    private var paint: Paint

    private val anchorLocation = intArrayOf(0, 0)
    private val selfLocation = intArrayOf(0, 0)
    private val screenMaxPos = intArrayOf(0, 0)

    init {
        paint = Paint().apply {
            isAntiAlias = true
            color = ColorAttrResolver.resolveColor(getContext(), Companion.backgroundColorAttr, null)
        }
        setWillNotDraw(false)

        // The extra 10 dp of bottom padding matches the pointer height in updatePath, keeping text
        // out of the triangle.
        setPadding(
            (density * 10F).roundToInt(),
            (density * 5F).roundToInt(),
            (density * 10F).roundToInt(),
            (density * 15F).roundToInt()
        )
        setTextColor(ColorAttrResolver.resolveColor(getContext(), Companion.textColorAttr, null))
    }

    private fun getScreenMaxPos(): IntArray {
        return screenMaxPos.apply {
            val displayMetrics = context.resources.displayMetrics
            this[0] = displayMetrics.widthPixels
            this[1] = displayMetrics.heightPixels
        }
    }

    /**
     * Leaves any previous parent before joining the new one with wrap-content size, so the view is
     * never in two parents; null only detaches.
     */
    private fun setHangIn(parent: ViewGroup?) {
        parentView?.removeView(this)
        this.parentView = parent
        parentView?.addView(this, ViewGroup.LayoutParams(-2, -2))
    }

    private fun setOffsetThumbX(value: Float) {
        if (value != offsetThumbX) {
            offsetThumbX = value
            updatePath()
        }
    }

    @Synchronized
    private fun updatePath() {
        val density = density
        val triangleHeight = 10.0f * density
        val triangleBottom = 20.0f * density
        val offsetThumbX = width.toFloat() / 2 + offsetThumbX

        path.reset()
        path.moveTo(0.0f, 0.0f)

        path.lineTo(width.toFloat(), 0.0f)
        path.lineTo(width.toFloat(), height - triangleHeight)

        val rightThumbX = (offsetThumbX + triangleBottom / 2).coerceIn(0.0f, width.toFloat())
        path.lineTo(rightThumbX, height - triangleHeight)
        path.lineTo(offsetThumbX, height.toFloat())
        val leftThumbX = (offsetThumbX - triangleBottom / 2).coerceIn(0.0f, width.toFloat())
        path.lineTo(leftThumbX, height - triangleHeight)

        path.lineTo(0.0f, height - triangleHeight)
        path.lineTo(0.0f, 0.0f)
        path.close()
    }

    /**
     * posX and posY are taken relative to the anchor's screen location. posX is clamped so the
     * bubble stays on screen, and whatever was cut off becomes the pointer offset. Example with
     * width 200, anchor at x 0 and posX 50: the minimum is 100, so the bubble centres at 100 and
     * the pointer shifts by -50.
     */
    fun updatePosition(posX: Float, posY: Float) {
        anchorView?.getLocationOnScreen(anchorLocation)
        this.getLocationOnScreen(selfLocation)

        val minPosX = 0 - anchorLocation[0] + width.toFloat() / 2
        val maxPosX = getScreenMaxPos()[0] - width.toFloat() / 2 - anchorLocation[0]

        val textPosX = posX.coerceIn(minPosX, maxPosX)

        thumbX = textPosX
        thumbY = posY

        setOffsetThumbX(posX - textPosX)

        // Subtracting selfLocation from x and y turns screen positions into the view's own
        // translation space.
        val tvX = x - selfLocation[0] + anchorLocation[0] + textPosX
        val tvY = y - selfLocation[1] + anchorLocation[1] + posY

        // Half the width and the full height are subtracted so the pointer tip, not the corner,
        // lands on the point.
        translationX = tvX - width.toFloat() / 2
        translationY = tvY - height.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        // Drawing the path before super.onDraw keeps the text on top of the bubble.
        canvas.drawPath(path, paint)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePath()
    }

    fun detach() {
        setHangIn(null)
        anchorView = null
    }

    // Second names of detach and updatePosition (the alias rule).
    fun hide() = detach()

    fun moveTo(posX: Float, posY: Float) = updatePosition(posX, posY)

    companion object {
        @AttrRes
        private var backgroundColorAttr: Int = AttrIds.tooltipBackgroundColor

        @AttrRes
        private var textColorAttr: Int = AttrIds.tooltipTextColor

        // The companion under its obfuscated name, and create under a second name.
        val r: Companion get() = this

        fun attachTo(view: View, label: String?) = create(view, label)

        fun create(view: View, label: String?): ImgLyTooltip {
            val parentView = view.rootView.findViewById<ViewGroup>(android.R.id.content)
            val instance = ImgLyTooltip(view.context).apply {
                text = label ?: ""
            }
            instance.setHangIn(parentView)
            instance.anchorView = view

            return instance
        }
    }
}
