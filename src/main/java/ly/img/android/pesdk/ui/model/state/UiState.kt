/*
 * Tracks the id of the current menu and keeps registries of panels and titles that every instance
 * shares. setMenuState stores only the menu id. The title property looks that id up in the shared
 * title registry on each read, so a title registered after the menu was set is still found.
 */
package ly.img.android.pesdk.ui.model.state

import com.renratro.android.obfuscated.ItemRegistry
import com.renratro.android.obfuscated.PanelData
import com.renratro.android.obfuscated.TitleData
import com.renratro.android.obfuscated.ToolPanelEntry

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class UiState : ImglyState() {
    private var menuId: String? = null

    val title: TitleData?
        get() = menuId?.let { titleStore.findById(it) }

    fun setMenuState(menuState: UiStateMenu) {
        // Only the id is kept, not the menu state object.
        menuId = menuState.P().id
    }

    fun U(menuState: UiStateMenu) = setMenuState(menuState)

    companion object {
        // These live in the companion object, so every UiState shares the same two registries.
        private var titleStore = ItemRegistry(TitleData::class.java)
        private var panelStore = ItemRegistry(PanelData::class.java)

        @JvmStatic
        fun addPanel(panel: PanelData): ItemRegistry<PanelData> {
            return panelStore.register(panel)
        }

        @JvmStatic
        fun addTitle(title: TitleData): ItemRegistry<TitleData> {
            return titleStore.register(title)
        }

        fun findPanel(id: String): PanelData? {
            return panelStore.findById(id)
        }

        @JvmStatic
        fun c(id: String): ToolPanelEntry? = findPanel(id) as? ToolPanelEntry

        @JvmStatic
        fun R(panel: PanelData) = addPanel(panel)

        @JvmStatic
        fun S(title: TitleData) = addTitle(title)
    }
}
