package ly.img.android.pesdk.ui.model.state

import androidx.annotation.MainThread
import com.renratro.android.obfuscated.ToolPanelEntry
import com.fullstory.FS
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * Keeps the stack of open tool panels; index 0 is the root tool, and popTool never removes it.
 */
class UiStateMenu : ImglyState() {
    lateinit var toolStack: ToolStack
        private set

    /**
     * Reads the top of the stack, so it throws if the stack is empty.
     */
    val currentTool: ToolPanelEntry
        @MainThread get() {
            return toolStack[toolStack.lastIndex].panelData
        }

    fun P() = currentTool

    val currentEntry: StackEntry
        @MainThread get() {
            return toolStack[toolStack.lastIndex]
        }

    val currentPanel: AbstractToolPanel
        @MainThread get() {
            return toolStack[toolStack.lastIndex].toolPanel
        }

    /**
     * Id of the tool opened at the root of the stack, the main menu if null.
     */
    var toolId: String? = null

    fun V() = toolId

    fun R() = currentPanel

    fun i0(toolId: String) = pushToolById(toolId)

    /**
     * Leaves the current tool for the tool of the selected layer (the main menu when none is selected).
     */
    @MainThread
    fun X(revertTool: Boolean) {
        popTool(revertTool)
        openToolForLayer(s(LayerListSettings::class.java))
    }

    fun j0(id: String?) {
        toolId = id
    }

    /**
     * (state) True while [returnToGround] is unwinding the tool stack.
     */
    var isUnwinding = false

    /**
     * The root panel is pushed before the events fire, so listeners already find a current tool.
     * The !! throws if getDefaultId() names no known tool.
     */
    override fun J(stateHandler: StateHandler) {
        super.J(stateHandler)
        u("ly.img.android.pesdk.ui.model.state.UiConfigMainMenu")

        toolStack = ToolStack(stateHandler)
        toolStack.add(UiState.c(getDefaultId())!!)

        k(TOOL_STACK_CHANGED)
        k(ENTER_TOOL)
    }

    private val progressState: ProgressState by lazy { s(ProgressState::class.java) }


    fun getDefaultId(): String {
        return when (val id = toolId) {
            null -> "imgly_tool_mainmenu"
            else -> id
        }
    }

    /**
     * Returns the entry below the given panel in the stack, or null.
     */
    fun findEntryByPanel(toolPanel: AbstractToolPanel): StackEntry? {
        // Index of the matching panel minus one, the entry below it. For the root panel this gives
        // -1, and for an unknown panel -2; getOrNull returns null for both.
        val index = toolStack.indexOfFirst { it.toolPanel == toolPanel } - 1
        return toolStack.getOrNull(index)
    }

    /**
     * Pops the current visible tool from the stack. This forces a revertChanges or if not the save state
     * @see [ AbstractToolPanel.revertChanges] on the current global panel
     *
     * @param revertTool To revert or not
     */
    @MainThread
    fun popTool(revertTool: Boolean) {
        // Do not remove the root tool
        if (toolStack.size > 1) {
            val oldCurrent = currentEntry
            if (oldCurrent.toolPanel.canDetach()) {
                // Fired before removal, so listeners still see the leaving tool as current.
                k(if (revertTool) "UiStateMenu.CANCEL_AND_LEAVE" else "UiStateMenu.ACCEPT_AND_LEAVE")

                // Removed before detach, so during detach and revert currentEntry is already the
                // tool below.
                toolStack.remove(oldCurrent)
                oldCurrent.toolPanel.detach(revertTool)
                if (revertTool) {
                    oldCurrent.toolPanel.revertChanges()
                }
                oldCurrent.toolPanel.onDetach()
                k(TOOL_STACK_CHANGED)
                k(if (revertTool) LEAVE_AND_REVERT_TOOL else LEAVE_TOOL)
                // ENTER_GROUND fires only once the stack is back to the root alone.
                if (toolStack.size == 1) {
                    k(ENTER_GROUND)
                }
            } else {
                // The stack stays unchanged when the panel refuses to detach.
                oldCurrent.toolPanel.onDetachPrevented(revertTool)
            }
        }
    }

    @MainThread
    fun isAtRoot(): Boolean {
        return toolStack.size <= 1
    }

    fun onAcceptClicked() {
        k("UiStateMenu.ACCEPT_CLICKED")
    }

    fun onCancelClicked() {
        k("UiStateMenu.CANCEL_CLICKED")
    }

    fun onCloseClicked() {
        // Ignored while progressState.R() returns true; the same applies to save.
        if (!progressState.R()) {
            k("UiStateMenu.CLOSE_CLICKED")
        }
    }

    fun onSaveClicked() {
        if (!progressState.R()) {
            k("UiStateMenu.SAVE_CLICKED")
        }
    }

    /**
     * Sets the tool based on the given [LayerListSettings].
     *
     * @see returnToGround
     * @param listSettings the layer list settings
     */
    @MainThread
    fun openToolForLayer(listSettings: LayerListSettings) {
        val layer = listSettings.s0()
        if (layer != null) {
            // A layer whose q0() is null leaves the stack as it is.
            layer.q0()?.let { replaceToolById(it) }
        } else {
            returnToGround()
        }
    }

    /**
     * Leaves all tools above the root, so only the root panel remains.
     */
    @MainThread
    fun returnToGround() {
        // isUnwinding blocks re-entry if a detach callback calls returnToGround again.
        if (toolStack.size > 1 && !isUnwinding) {
            isUnwinding = true

            var shouldPop = true
            // Removes size - 1 entries, so for example a stack of 3 keeps only the root. Panels
            // are detached without revert, and onDetach is not called.
            for (i in toolStack.size - 1 downTo 1) {
                toolStack.removeLastOrNull()?.toolPanel?.detach(false)
                shouldPop = false
            }

            // shouldPop stays true only if the loop removed nothing.
            val event = if (shouldPop) ENTER_TOOL else LEAVE_TOOL

            k(TOOL_STACK_CHANGED)
            k(event)

            k(ENTER_GROUND)
            isUnwinding = false
        }
    }

    /**
     * Replaces the current visible tool from the stack with the given new one.
     *
     * It also bypasses the `canDetach` method of the old tool.
     *
     * @param newTool the new global panel tool
     */
    @MainThread
    fun replaceTool(newTool: ToolPanelEntry) {
        val oldCurrentTool = currentEntry
        // The same tool only refreshes. Any other tool clears everything above the root, whatever
        // canDetach says, then pushes. For example [main, A, B] becomes [main, C] with LEAVE_TOOL,
        // and [main] becomes [main, C] with ENTER_TOOL.
        if (oldCurrentTool.panelData != newTool) {
            var shouldPop = true
            for (i in toolStack.size - 1 downTo 1) {
                toolStack.removeAt(i).toolPanel.detach(false)
                shouldPop = false
            }

            // If no panel can be created, nothing is pushed but the events still fire.
            toolStack.add(newTool)
            k(TOOL_STACK_CHANGED)
            k(if (shouldPop) ENTER_TOOL else LEAVE_TOOL)
        } else {
            oldCurrentTool.toolPanel.refresh()
        }
    }

    @MainThread
    fun replaceToolById(toolId: String) {
        // An unknown id returns to the root instead of failing.
        val tool = UiState.c(toolId)
        if (tool != null) {
            replaceTool(tool)
        } else {
            returnToGround()
        }
    }

    /**
     * Pushes a new tool after a tool
     *
     * @param newTool new global panel tool
     */
    @MainThread
    fun pushTool(newTool: ToolPanelEntry) {
        // Only the top is compared, so the same tool can still sit deeper in the stack.
        if (newTool != currentEntry.panelData) {
            toolStack.add(newTool)
            k(TOOL_STACK_CHANGED)
            k(ENTER_TOOL)
        } else {
            k(REFRESH_PANEL)
        }
    }

    fun pushToolById(toolId: String) {
        val tool = UiState.c(toolId)
        if (tool != null) {
            pushTool(tool)
        } else {
            returnToGround()
        }
    }

    class StackEntry(val panelData: ToolPanelEntry, val toolPanel: AbstractToolPanel)

    class ToolStack(private val stateHandler: StateHandler) : ArrayList<StackEntry>() {
        /**
         * Creates the panel for the entry. If creation yields null, this logs, returns false and
         * leaves the stack unchanged.
         */
        fun add(panelData: ToolPanelEntry): Boolean {
            val panel = panelData.createToolPanel(stateHandler)
            return if (panel != null) {
                this.add(StackEntry(panelData, panel))
            } else {
                FS.log_e("IMGLY", "Panel class not found, you may not have included the package")
                false
            }
        }
    }

    companion object {
        const val TOOL_STACK_CHANGED = "UiStateMenu.TOOL_STACK_CHANGED"
        const val ENTER_TOOL = "UiStateMenu.ENTER_TOOL"
        const val LEAVE_TOOL = "UiStateMenu.LEAVE_TOOL"
        const val LEAVE_AND_REVERT_TOOL = "UiStateMenu.LEAVE_AND_REVERT_TOOL"
        const val ENTER_GROUND = "UiStateMenu.ENTER_GROUND"
        const val REFRESH_PANEL = "UiStateMenu.REFRESH_PANEL"
    }
}
