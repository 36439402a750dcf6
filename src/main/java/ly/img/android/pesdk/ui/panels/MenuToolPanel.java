package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.ToolItem;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.QuickOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The editor's main menu ("imgly_tool_mainmenu"), the root tool: the list of tools of
 * UiConfigMainMenu, where a tap opens that tool, the close and save buttons of the editor, and
 * undo/redo of the edit (the steps the tools recorded when they were accepted, history level 0),
 * enabled while there is something to undo or redo. Of UiConfigMainMenu's quick options only
 * undo (0) and redo (1) are shown; the others belong to the video editor or to a picked sticker.
 */
public class MenuToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<ToolItem> {
    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_menu;

    /**
     * Ids of the undo and redo quick options (UiConfigMainMenu.quickOptionsList).
     */
    public static final int OPTION_UNDO = 0;
    public static final int OPTION_REDO = 1;

    @Nullable
    public HorizontalListView toolListView;
    @Nullable
    public DataSourceListAdapter toolAdapter;
    @Nullable
    public HorizontalListView quickOptionListView;
    @Nullable
    public DataSourceListAdapter quickOptionAdapter;
    /**
     * The undo and redo options of UiConfigMainMenu's quick options.
     */
    public final ArrayList<OptionItem> historyOptions = new ArrayList<>();

    @Keep
    public MenuToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Override
    public void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);

        toolListView = panelView.findViewById(R.id.imgly_menu_tool_list);
        toolAdapter = new DataSourceListAdapter();
        toolAdapter.setData(getStateHandler().getStateModel(UiConfigMainMenu.class).getToolList());
        toolAdapter.setOnItemClickListener(this);
        toolListView.setAdapter(toolAdapter);

        panelView.findViewById(R.id.imgly_menu_close).setOnClickListener(v -> getMenuState().onCloseClicked());
        panelView.findViewById(R.id.imgly_menu_save).setOnClickListener(v -> getMenuState().onSaveClicked());

        historyOptions.clear();
        for (OptionItem item : getStateHandler().getStateModel(UiConfigMainMenu.class).getQuickOptionsList()) {
            if (item instanceof QuickOption && (item.s() == OPTION_UNDO || item.s() == OPTION_REDO)) {
                historyOptions.add(item);
            }
        }
        quickOptionListView = panelView.findViewById(R.id.imgly_menu_quick_option_list);
        quickOptionAdapter = new DataSourceListAdapter();
        quickOptionAdapter.setData(historyOptions);
        quickOptionAdapter.setOnItemClickListener((DataSourceListAdapter.OnItemClickListener<OptionItem>) this::onQuickOptionClick);
        quickOptionListView.setAdapter(quickOptionAdapter);
        // The menu is shown again after each tool, so the options follow what the tool recorded.
        onHistoryChanged(getStateHandler().getStateModel(HistoryState.class));
    }

    /**
     * Undo or redo of the edit: the values of the step before or after are put back.
     */
    public void onQuickOptionClick(OptionItem item) {
        HistoryState historyState = getStateHandler().getStateModel(HistoryState.class);
        switch (item.s()) {
            case OPTION_UNDO:
                if (historyState.canUndo(0)) {
                    historyState.undo(0);
                }
                break;
            case OPTION_REDO:
                if (historyState.canRedo(0)) {
                    historyState.redo(0);
                }
                break;
        }
        onHistoryChanged(historyState);
    }

    /**
     * Enables undo and redo as the edit's history allows.
     */
    @MainThread
    public void onHistoryChanged(@NonNull HistoryState historyState) {
        if (quickOptionAdapter == null) {
            return;
        }
        for (OptionItem item : historyOptions) {
            boolean enabled = item.s() == OPTION_UNDO ? historyState.canUndo(0) : historyState.canRedo(0);
            if (item.isEnabled() != enabled) {
                item.setEnabled(enabled);
                quickOptionAdapter.refreshItem(item);
            }
        }
    }

    @Override
    public void onItemClick(ToolItem item) {
        getMenuState().pushToolById(item.getId());
    }

    @NonNull
    private UiStateMenu getMenuState() {
        return getStateHandler().getStateModel(UiStateMenu.class);
    }

    @Override
    public void onDetached() {
        if (toolAdapter != null) {
            // Lets go of the tool list, which lives on in the settings.
            toolAdapter.setData(null);
            toolAdapter.setOnItemClickListener(null);
        }
        if (toolListView != null) {
            toolListView.setAdapter(null);
        }
        toolAdapter = null;
        toolListView = null;
        if (quickOptionAdapter != null) {
            quickOptionAdapter.setOnItemClickListener(null);
        }
        quickOptionAdapter = null;
        quickOptionListView = null;
    }
}
