/*
 * Connects the text colour panel to the foregroundColor field of the object that L1 returns on the
 * current text layer settings, with colours offered from textConfig.w0().
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import com.renratro.android.obfuscated.AbstractTextColorPanel
import com.renratro.android.obfuscated.ImageOption
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This Panel is the Menu list for selecting a Color
 */
open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractTextColorPanel(stateHandler) {

    override var color: Int
        get() = currentTextLayerSettings?.L1()?.foregroundColor ?: 0
        set(value) {
            // Runs before the layer check, so uiStateText takes the value even with no current
            // text layer, while the getter then reports 0.
            uiStateText.W(value)
            currentTextLayerSettings?.let {
                it.L1().foregroundColor = value
                it.Q1()
            }
        }

    override val colorList: ArrayList<ImageOption> get() = textConfig.w0()
}
