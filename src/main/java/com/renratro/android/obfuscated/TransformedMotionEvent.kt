package com.renratro.android.obfuscated

import android.graphics.RectF
import android.view.MotionEvent

/**
 * A touch event of a one-finger drag in view coordinates, with the difference from where the
 * drag went down.
 */
class TransformedMotionEvent private constructor(private val action: Int, val x: Float, val y: Float) {

    fun isPointerDown() = action == MotionEvent.ACTION_DOWN

    fun isPointerUp() = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL

    fun isInside(rect: RectF) = rect.contains(x, y)

    fun obtainTransformDifference() = Difference(x, x - downX)

    /**
     * Where the pointer is now, and how far it moved along x since the down.
     */
    class Difference(val currentX: Float, val distanceX: Float)

    companion object {
        /**
         * The x of the last down; a drag is one pointer in one view at a time.
         */
        private var downX = 0f

        @JvmStatic
        fun obtain(event: MotionEvent): TransformedMotionEvent {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                downX = event.x
            }
            return TransformedMotionEvent(event.actionMasked, event.x, event.y)
        }
    }
}
