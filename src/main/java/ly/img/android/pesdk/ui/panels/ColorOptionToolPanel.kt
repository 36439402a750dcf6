package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import com.renratro.android.obfuscated.ColorConfig
import com.renratro.android.obfuscated.ColorOption
import com.renratro.android.obfuscated.ImageOption
import com.renratro.android.obfuscated.PanelViewIds
import com.renratro.android.obfuscated.R

import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView

/**
 * Base of the colour panels pushed by a tool (brush colour, text colours, sticker ink and tint):
 * a row of colours ([colorList]) that sets the tool's [color], with accept and cancel. Picking an
 * entry sets its colour at once; the colour picker entry ([ColorOption]) turns on the colour
 * pipette on the photo and takes the colour it has picked. Cancel (or back) puts back the colour
 * the panel was opened with; the colour is part of the tool below, whose history records it.
 */
abstract class ColorOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.OnItemClickListener<ImageOption> {

    /**
     * The colour the panel sets (of the brush, the text, the sticker...).
     */
    abstract var color: Int

    /**
     * The colours offered, in their order.
     */
    abstract val colorList: ArrayList<ImageOption>

    private var listView: HorizontalListView? = null
    private var adapter: DataSourceListAdapter? = null

    /**
     * The colour when the panel was opened, put back on cancel; null while none is held.
     */
    private var initialColor: Int? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_color_option

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        if (initialColor == null) {
            initialColor = color
        }
        val list = colorList
        adapter = DataSourceListAdapter().also {
            it.setData(list)
            it.setOnItemClickListener(this)
            it.setSelection(findSelected(list, color))
        }
        listView = panelView.findViewById<HorizontalListView>(PanelViewIds.optionList)?.also {
            it.adapter = adapter
        }
        panelView.findViewById<View>(R.id.imgly_color_option_accept)?.setOnClickListener {
            stateHandler.getStateModel(UiStateMenu::class.java).onAcceptClicked()
        }
        panelView.findViewById<View>(R.id.imgly_color_option_cancel)?.setOnClickListener {
            stateHandler.getStateModel(UiStateMenu::class.java).onCancelClicked()
        }
    }

    override fun onDetached() {
        adapter?.setOnItemClickListener(null)
        adapter?.setData(null)
        adapter = null
        listView = null
    }

    /**
     * A colour was picked: it is set at once. The picker entry turns on the pipette and takes the
     * colour it points at, when it points at one.
     */
    override fun onItemClick(item: ImageOption) {
        if (item is ColorOption) {
            val pipette = stateHandler.getStateModel(ColorPipetteState::class.java)
            pipette.setActive(true)
            if (pipette.hasPosition()) {
                item.setOpacity(pipette.getTargetColor())
                color = pipette.getTargetColor()
                adapter?.refreshItem(item)
            }
        } else {
            val config = item.config
            if (config is ColorConfig) {
                color = config.getColor()
            }
        }
    }

    /**
     * Cancel puts back the colour the panel was opened with.
     */
    override fun revertChanges() {
        initialColor?.let { color = it }
        super.revertChanges()
    }

    /**
     * The panel left the stack: the pipette goes off and the opening colour is forgotten.
     */
    override fun onDetach() {
        super.onDetach()
        stateHandler.getStateModel(ColorPipetteState::class.java).let {
            if (it.active) it.setActive(false)
        }
        initialColor = null
    }

    /**
     * The entry showing the given colour: a fixed colour equal to it, else the picker entry
     * (which then shows it).
     */
    private fun findSelected(list: List<ImageOption>, current: Int): ImageOption? {
        list.firstOrNull { option -> option !is ColorOption && (option.config as? ColorConfig)?.getColor() == current }
            ?.let { return it }
        return list.firstOrNull { it is ColorOption }?.also { (it as ColorOption).setOpacity(current) }
    }
}
