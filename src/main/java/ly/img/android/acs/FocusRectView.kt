/*
 * Shows a tap-to-focus square and starts camera focusing at the touched point. Each touch event
 * goes to focusAt. It draws a white square around the finger, makes this view the camera's state
 * callback, and asks the camera to focus on the point scaled to 0–1 coordinates. The focus result
 * reaches onStateChanged, which fades the square to green or red and then out. The focusAlpha and
 * focusColor setters invalidate the view, so each animation step redraws it.
 */
package ly.img.android.acs

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.MeteringPointFactory
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.Rounding

@SuppressLint("ViewConstructor")
internal class FocusRectView(
    context: Context,
    attrs: AttributeSet,
) : View(context, attrs), Camera.StateListener {
  private val density = resources.displayMetrics.density
  private val argbEvaluator = ArgbEvaluator()

  // Maps view coordinates to normalized [0, 1] sensor coordinates
  private val meteringPointFactory: MeteringPointFactory = object : MeteringPointFactory() {
    // Divides by the measured size, so x = 540 in a 1080-pixel-wide view becomes 0.5.
    override fun convertPoint(x: Float, y: Float): PointF {
      return PointF(x / measuredWidth, y / measuredHeight)
    }
  }

  private val paint = Paint().apply {
    color = Color.WHITE
    style = Paint.Style.STROKE
    isAntiAlias = true
    strokeCap = Paint.Cap.ROUND
    strokeJoin = Paint.Join.ROUND
    style = Paint.Style.STROKE
  }
  private var animator: Animator? = null

  /**
   * Starts from the current alpha and colour rather than fixed values, so an interrupted fade
   * carries on without a jump. It takes 500 ms to full alpha and green on success or red on
   * failure, pauses 1000 ms, then takes 500 ms back to alpha 0, for two seconds in all.
   */
  override fun onStateChanged(
    focused: Boolean,
    cameraESDK: Camera,
  ) {
    animator?.cancel()

    val animatorSet = AnimatorSet()
    val fadeIn = AnimatorSet()

    fadeIn.playTogether(
      ObjectAnimator.ofFloat(this, "focusAlpha", focusAlpha, 1f),
      ValueAnimator.ofObject(argbEvaluator, focusColor, if (focused) Color.GREEN else Color.RED).apply {
        addUpdateListener { updateFocusColor(it) }
      },
    )
    fadeIn.duration = 500
    val fadeOut = AnimatorSet()
    fadeOut.playTogether(
      ObjectAnimator.ofFloat(this, "focusAlpha", focusAlpha, 0f),
    )
    fadeOut.startDelay = 1000
    fadeOut.duration = 500
    animatorSet.playSequentially(fadeIn, fadeOut)
    animator = animatorSet
    animatorSet.start()
  }
  /**
   * Copies the coordinates into a newly obtained rect and recycles the previous one, so the caller
   * may recycle its own rect afterwards.
   */
  private fun showFocusRect(rect: MultiRect) {
    animator?.cancel()
    focusRect?.recycle()
    focusRect = MultiRect.obtain(
      rect.left.toInt(),
      rect.top.toInt(),
      rect.right.toInt(),
      rect.bottom.toInt(),
    )
    focusAlpha = 1f
    focusColor = Color.WHITE
    invalidate()
  }

  @Synchronized
  private fun focusAt(
    event: MotionEvent,
    width: Int,
    height: Int,
  ) {
    // With density 2, rectLen is 100 and rectLen / 2 is 50 by integer division, so a touch at
    // (300, 400) gives (250, 350, 350, 450). An odd rectLen such as 75 gives a 74-pixel square.
    val rectLen = Rounding.roundToInt(50 * density)
    val focusRect = MultiRect.obtain(
      (event.x - rectLen / 2).toInt(),
      (event.y - rectLen / 2).toInt(),
      (event.x + rectLen / 2).toInt(),
      (event.y + rectLen / 2).toInt(),
    )
    showFocusRect(focusRect)
    val camera = Camera.getInstance(context)
    camera.callback = this

    val meteringPoint = meteringPointFactory.createPoint(
      event.x,
      event.y,
      areaSize,
    )
    val meteringAction = FocusMeteringAction.Builder(meteringPoint).build()
    camera.startFocus(meteringAction)

    focusRect.recycle()
  }

  protected override fun onDraw(canvas: Canvas) {
    if (focusAlpha != 0f) {
      paint.strokeWidth = 2f * density
      // Colour is set before alpha because assigning a colour also replaces the paint's alpha;
      // e.g. focusAlpha 0.5 then gives alpha 128.
      paint.color = focusColor
      paint.alpha = Math.round(focusAlpha * 255)
      canvas.drawRect(focusRect!!, paint)
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    val touchEvent = super.onTouchEvent(event)
    focusAt(event, measuredWidth, measuredHeight)
    return touchEvent
  }

  private var focusRect: MultiRect? = null
  var focusAlpha = 0f
    set(a) {
      field = a
      invalidate()
    }
  var focusColor = 0
    set(color) {
      field = color
      invalidate()
    }

  private fun updateFocusColor(animation: ValueAnimator) {
    focusColor = animation.animatedValue as Int
  }

  companion object {
    private val areaSize = MeteringPointFactory.getDefaultPointSize()
  }
}
