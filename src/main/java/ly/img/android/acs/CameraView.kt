/*
 * Hosts a camera preview view inside a relative container, placing it behind the other children
 * and shifting it vertically using two views whose ids are read from XML attributes. setPreview
 * accepts only a View that implements PausablePreview, removes any earlier preview and posts the
 * placement, which sizes a centered rectangle from the shared Camera's previewSize. The asset
 * config is taken from the state handler on attach and cleared on detach. Drawing passes through
 * FS hooks that can skip the normal dispatchDraw and drawChild.
 */
package ly.img.android.acs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.Preview
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.PesdkUtils
import com.renratro.android.obfuscated.StyleableIds
import com.fullstory.FS
import com.fullstory.instrumentation.FSDispatchDraw
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer

class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ImgLyUIRelativeContainer(context, attrs, defStyleAttr), FSDispatchDraw {

    var assetConfig: AssetConfig? = null

    /**
     * Read once in init, with -1 when the attribute is missing; findViewById then returns null and
     * that view counts as height 0 in the offset.
     */
    private val overlayId: Int

    private val previewId: Int

    private var previewView: View? = null

    /**
     * setPaused dereferences this with !!, so pausing before setPreview throws.
     */
    private var preview: PausablePreview? = null

    init {
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            StyleableIds.CameraView,
            defStyleAttr,
            0,
        )
        previewId = attributes.getResourceId(
            StyleableIds.CameraView_previewId,
            -1,
        )
        overlayId = attributes.getResourceId(
            StyleableIds.CameraView_overlayId,
            -1,
        )
        // A ViewGroup skips its own drawing by default; clearing the flag lets it draw.
        setWillNotDraw(false)
    }

    interface PausablePreview {
        fun pause()
    }

    /**
     * Camera.shoot reads uri once per capture, and a null uri ends the request without calling
     * either method.
     */
    interface ResultListener {
        val uri: Uri?
        fun onImageSaved(uri: Uri)
        fun onError(exception: Exception)
    }

    /**
     * A preview the camera's frames are shown in (GlCameraPreview).
     */
    interface CameraPreview : PausablePreview {
        fun startPreview(preview: Preview)
    }

    /**
     * The result listener as the camera screen implements it (d = uri, j = onImageSaved,
     * x = onError).
     */
    interface ScreenResultListener : ResultListener {
        fun d(): Uri?
        fun j(uri: Uri?)
        fun x(e: Exception?)

        override val uri: Uri?
            get() = d()

        override fun onImageSaved(uri: Uri) = j(uri)

        override fun onError(exception: Exception) = x(exception)
    }

    // pausePreview and resume under the names the camera screen calls them by.
    fun d() = pausePreview()

    fun e() = resume()

    override fun onAttachStateHandler(stateHandler: StateHandler) {
        super.onAttachStateHandler(stateHandler)
        assetConfig = stateHandler.C(AssetConfig::class.java)
    }

    override fun onDetachStateHandler(stateHandler: StateHandler) {
        super.onDetachStateHandler(stateHandler)
        assetConfig = null
    }

    fun pausePreview() {
        setPaused(true)
    }

    fun resume() {
    }

    /**
     * Removes the preview from the hierarchy if it is a View and forgets it; without a preview
     * this does nothing.
     */
    fun clearPreview() {
        preview?.let {
            if (it is View) {
                removeView(it)
            }
            preview = null
        }
    }

    @Synchronized
    fun setPaused(paused: Boolean) {
        preview!!.pause()
    }

    /**
     * A null argument also fails the View check and throws. The field is set right away, while the
     * view itself is added later by the posted task.
     */
    fun setPreview(preview: PausablePreview?) {
        if (preview !is View) {
            throw IllegalArgumentException("Preview must be a View")
        }
        clearPreview()
        post {
            onPreviewReady(preview)
        }
        this.preview = preview
    }

    /**
     * Example: if the previewId view is 200 px tall and the overlayId view is 100 px, the offset
     * is 50; a negative offset is applied only while the rectangle's top plus the offset stays at
     * or above 0.
     */
    private fun onPreviewReady(preview: PausablePreview) {
        val previewSize = Camera.getInstance(context).previewSize
        val multiRect = MultiRect.generateCenteredRect(
            previewSize.height.toDouble(),
            previewSize.width.toDouble(),
            width.toDouble(),
            height.toDouble(),
        )
        previewView = preview as View
        // Index 0 puts the preview behind the other children, and -1 for both dimensions fills the
        // container.
        addView(previewView, 0, ViewGroup.LayoutParams(-1, -1))
        val rootView = rootView
        val previewIdView = rootView.findViewById<View>(previewId)
        val overlayIdView = rootView.findViewById<View>(overlayId)
        // Shift the preview by half the height difference of the two referenced views
        val offset =
            ((previewIdView?.height ?: 0) - (overlayIdView?.height ?: 0)) / 2.0f
        if (multiRect.getTop() + offset >= 0.0f) {
            previewView!!.translationY = offset
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        fsSuperDispatchDraw_45dfd65dcea6c09d8fc5cda93886b6e4(canvas)
    }

    override fun drawChild(canvas: Canvas?, child: View?, drawingTime: Long): Boolean {
        return fsSuperDrawChild_45dfd65dcea6c09d8fc5cda93886b6e4(canvas, child, drawingTime)
    }

    /**
     * When FS reports it is recording this draw, the normal super.dispatchDraw is skipped.
     */
    override fun fsSuperDispatchDraw_45dfd65dcea6c09d8fc5cda93886b6e4(canvas: Canvas?) {
        if (FS.isRecordingDispatchDraw(this, canvas)) {
            return
        }
        super.dispatchDraw(canvas)
    }

    override fun fsSuperDrawChild_45dfd65dcea6c09d8fc5cda93886b6e4(canvas: Canvas?, child: View?, drawingTime: Long): Boolean {
        // Returns false without drawing the child when FS reports it is recording this child.
        if (FS.isRecordingDrawChild(this, canvas, child, drawingTime)) {
            return false
        }
        return super.drawChild(canvas, child, drawingTime)
    }

    companion object {
        private val borderPaint = Paint().apply {
            this.color = -1
            this.style = Paint.Style.STROKE
            // Two density-independent pixels converted to pixels, for example 6 px at a density of
            // 3.
            this.strokeWidth = 2 * PesdkUtils.getResources().displayMetrics.density
            this.isAntiAlias = true
        }
        private val maskPaint = Paint().apply {
            this.color = -872415232
            this.style = Paint.Style.FILL
            this.isAntiAlias = true
        }
    }
}
