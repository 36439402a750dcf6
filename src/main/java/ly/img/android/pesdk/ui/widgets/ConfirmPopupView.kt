package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.renratro.android.obfuscated.IdResources
import com.renratro.android.obfuscated.LayoutResources
import com.renratro.android.obfuscated.StringResources

/**
 * A modal yes/no popup laid over the editor: a dimmed full-size layer with a title, a message and
 * a confirm and a cancel button. The listener gets true for confirm and false for cancel or when
 * the popup is closed by [closeIfOpen] (the back key).
 */
class ConfirmPopupView(context: Context) : FrameLayout(context) {
    private var listener: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(LayoutResources.popupView, this, true)
    }

    private val titleView: TextView = findViewById<TextView>(IdResources.popupTitle)!!
    private val messageView: TextView = findViewById<TextView>(IdResources.popupMessage)!!
    private val confirmButton: TextView = findViewById<TextView>(IdResources.popupConfirm)!!
    private val cancelButton: TextView = findViewById<TextView>(IdResources.popupCancel)!!

    fun setListener(listener: (Boolean) -> Unit): ConfirmPopupView {
        this.listener = listener
        return this
    }

    // setListener and show under the names the camera screen calls them by; showCancelFirst takes the cancel
    // label before the confirm label.
    fun withListener(listener: (Boolean) -> Unit) = setListener(listener)

    fun showCancelFirst(rootView: View, title: String?, message: String?, cancel: String?, confirm: String?) =
        show(rootView, title, message, confirm, cancel)

    /**
     * Shows the popup over [rootView]. A missing title or message is hidden; missing button labels
     * read OK and Cancel.
     */
    fun show(rootView: View, title: String? = null, message: String? = null, confirm: String? = null, cancel: String? = null) {
        setText(titleView, title)
        setText(messageView, message)
        confirmButton.apply {
            text = confirm ?: context.getString(StringResources.popupConfirmLabel)
            setOnClickListener { close(true) }
        }
        cancelButton.apply {
            text = cancel ?: context.getString(StringResources.popupCancelLabel)
            setOnClickListener { close(false) }
        }
        containerOf(rootView).addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun setText(view: TextView, value: String?) {
        view.apply {
            text = value
            visibility = if (value == null) View.GONE else View.VISIBLE
        }
    }

    /**
     * Removes the popup, then tells the listener the answer. A popup already closed does nothing.
     */
    fun close(confirmed: Boolean) {
        val container = parent as? ViewGroup ?: return
        container.removeView(this)
        listener?.invoke(confirmed)
    }

    companion object {
        /**
         * Popups are added to the given view when it is a ViewGroup, else to its window's root.
         */
        internal fun containerOf(rootView: View): ViewGroup = rootView as? ViewGroup ?: rootView.rootView as ViewGroup

        /**
         * Closes the topmost confirm popup shown over [rootView] as cancelled.
         *
         * @return true if a popup was open
         */
        @JvmStatic
        fun closeIfOpen(rootView: View): Boolean {
            val container = containerOf(rootView)
            for (index in container.childCount - 1 downTo 0) {
                val child = container.getChildAt(index)
                if (child is ConfirmPopupView) {
                    child.close(false)
                    return true
                }
            }
            return false
        }
    }
}
