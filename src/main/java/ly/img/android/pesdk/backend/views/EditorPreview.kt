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
        showState.pausePreview()
    }

    fun resumePreview() {
        showState.resumePreview()
    }

    fun stopPreview() {
        showState.stopPreview()
    }

    /**
     * Passes the view's on-screen position and new size to showState before calling refreshTransformation().
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val cord = IntArray(2)
        getLocationOnScreen(cord)
        showState.setStageSize(cord[0], cord[1], w, h)
        showState.refreshTransformation()
    }
}
