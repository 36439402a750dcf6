package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel

/**
 * Base of the text colour panels (text colour, background colour): they set a colour of the
 * selected text layer, and remember it in the text tool's state for the next text.
 */
abstract class AbstractTextColorPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    val uiStateText: UiStateText = stateHandler.getStateModel(UiStateText::class.java)

    val textConfig: UiConfigText = stateHandler.getStateModel(UiConfigText::class.java)

    private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)

    /**
     * The selected layer when it is a text layer, else null.
     */
    val currentTextLayerSettings: TextLayerSettings?
        get() = layerListSettings.selectedLayer as? TextLayerSettings
}
