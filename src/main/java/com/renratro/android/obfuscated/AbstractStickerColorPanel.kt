package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel

/**
 * Base of the sticker colour panels (ink and tint): the colours of UiConfigSticker, set on the
 * selected sticker layer.
 */
abstract class AbstractStickerColorPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
    private val uiConfigSticker: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)

    /**
     * The selected layer when it is a sticker, else null.
     */
    fun getSpriteLayerSettings(): ImageStickerLayerSettings? =
        layerListSettings.s0() as? ImageStickerLayerSettings

    override val colorList: ArrayList<ImageOption>
        get() = uiConfigSticker.stickerColorList
}
