/*
 * Binds the inherited sticker colour panel's color to a sprite layer settings value, read with b1
 * and written with D1, giving 0 and ignoring writes without a layer.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import com.renratro.android.obfuscated.AbstractStickerColorPanel
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerTintToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractStickerColorPanel(stateHandler) {
    override var color: Int
        get() = getSpriteLayerSettings()?.b1() ?: 0
        set(value) {
            getSpriteLayerSettings()?.D1(value)
        }
}
