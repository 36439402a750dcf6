/*
 * Connects the text colour panel to the backgroundColor field of the object that L1 returns on the
 * current text layer settings. Each chosen value is also passed to uiStateText, and the offered
 * colours come from textConfig.v0().
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import com.renratro.android.obfuscated.AbstractTextColorPanel
import com.renratro.android.obfuscated.ImageOption
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This Panel is the Menu list for selecting a Color
 */
@Keep
open class ColorOptionTextBackgroundToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractTextColorPanel(stateHandler) {

    companion object {
        const val TOOL_ID = "imgly_tool_text_background_color"
    }

    override var color: Int
        get() = currentTextLayerSettings?.L1()?.backgroundColor ?: 0
        set(value) {
            // Runs before the null check, so uiStateText gets the value even when no text layer is
            // current.
            uiStateText.V(value)
            currentTextLayerSettings?.let {
                it.L1().backgroundColor = value
                // Called only after the field write, on the same settings object.
                it.Q1()
            }
        }

    override val colorList: ArrayList<ImageOption> get() = textConfig.v0()
}
