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
 * A modal error popup laid over the editor: a dimmed full-size layer with a title, a message and
 * a single OK button, which removes it and gives the listener true. The back key does not close
 * it.
 */
class ErrorPopupView(context: Context) : FrameLayout(context) {
    private var listener: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(LayoutResources.popupView, this, true)
    }

    fun setListener(listener: (Boolean) -> Unit): ErrorPopupView {
        this.listener = listener
        return this
    }

    fun show(title: String, message: String, rootView: View) {
        findViewById<TextView>(IdResources.popupTitle)!!.text = title
        findViewById<TextView>(IdResources.popupMessage)!!.text = message
        findViewById<TextView>(IdResources.popupCancel)!!.visibility = View.GONE
        findViewById<TextView>(IdResources.popupConfirm)!!.apply {
            text = context.getString(StringResources.popupConfirmLabel)
            setOnClickListener {
                val container = this@ErrorPopupView.parent as? ViewGroup ?: return@setOnClickListener
                container.removeView(this@ErrorPopupView)
                listener?.invoke(true)
            }
        }
        ConfirmPopupView.containerOf(rootView).addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
