package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

/**
 * Defines a View that renders a preview of resizable panel of a chosen Photo or Video.
 */
class EditorPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        GlGround(context, attrs) {

    /**
     * Each preview control forwards to showState.
     */
    fun pausePreview() {
        showState.B0()
    }

    fun resumePreview() {
        showState.C0()
    }

    fun stopPreview() {
        showState.D0()
    }

    /**
     * Passes the view's on-screen position and new size to showState before calling T().
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val cord = IntArray(2)
        getLocationOnScreen(cord)
        showState.P0(cord[0], cord[1], w, h)
        showState.T()
    }
}
