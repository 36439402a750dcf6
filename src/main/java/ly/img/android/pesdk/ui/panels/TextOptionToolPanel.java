package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.TextStickerConfig;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.panels.item.QuickOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.TextAlignOption;
import ly.img.android.pesdk.ui.panels.item.TextColorOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The options of the selected text ("imgly_tool_text_options", opened for a text layer): font,
 * text and background colour (sub-tools), alignment; quick options to add a text, delete this
 * one, bring it to the front, and undo/redo. Every change is an undo step of the tool; cancel
 * puts back the text as it was when the tool opened. The tool leaves when no text layer is
 * selected any more (the text was deleted).
 */
public class TextOptionToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<OptionItem> {
    public static final String TOOL_ID = "imgly_tool_text_options";
    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_text_options;

    /**
     * Ids of the options (UiConfigText.optionList) and quick options (quickOptionsList).
     */
    public static final int OPTION_ADD = 0;
    public static final int OPTION_FONT = 2;
    public static final int OPTION_COLOR = 3;
    public static final int OPTION_BACKGROUND = 4;
    public static final int OPTION_ALIGN = 5;
    public static final int OPTION_TO_FRONT = 8;
    public static final int OPTION_DELETE = 9;
    public static final int OPTION_UNDO = 11;
    public static final int OPTION_REDO = 12;
    /**
     * The sprite duration (video only; UiConfigText drops it for photos).
     */
    public static final int OPTION_DURATION = 13;

    public final UiConfigText uiConfig;
    public final UiStateText uiStateText;
    public final LayerListSettings layerListSettings;

    @Nullable
    public HorizontalListView optionListView;
    @Nullable
    public HorizontalListView quickOptionListView;
    @Nullable
    public DataSourceListAdapter optionAdapter;
    @Nullable
    public DataSourceListAdapter quickOptionAdapter;

    @Keep
    public TextOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        uiConfig = stateHandler.getStateModel(UiConfigText.class);
        uiStateText = stateHandler.getStateModel(UiStateText.class);
        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Nullable
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    public void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);

        optionListView = panelView.findViewById(R.id.imgly_option_list);
        optionAdapter = new DataSourceListAdapter();
        optionAdapter.setData(uiConfig.getOptionList());
        optionAdapter.setOnItemClickListener(this);
        optionListView.setAdapter(optionAdapter);

        quickOptionListView = panelView.findViewById(R.id.imgly_quick_option_list);
        quickOptionAdapter = new DataSourceListAdapter();
        quickOptionAdapter.setData(uiConfig.getQuickOptionsList());
        quickOptionAdapter.setOnItemClickListener(this);
        quickOptionListView.setAdapter(quickOptionAdapter);

        panelView.findViewById(R.id.imgly_text_options_accept).setOnClickListener(v -> onAcceptClick());
        panelView.findViewById(R.id.imgly_text_options_cancel).setOnClickListener(v -> onCancelClick());

        updateOptionStates();
        onHistoryChanged(getStateHandler().getStateModel(HistoryState.class));
    }

    @Override
    public void onDetached() {
        if (optionAdapter != null) {
            // Lets go of the option lists, which live on in the settings.
            optionAdapter.setData(null);
            optionAdapter.setOnItemClickListener(null);
        }
        if (quickOptionAdapter != null) {
            quickOptionAdapter.setData(null);
            quickOptionAdapter.setOnItemClickListener(null);
        }
        optionListView = null;
        quickOptionListView = null;
        optionAdapter = null;
        quickOptionAdapter = null;
    }

    /**
     * The selected layer when it is a text layer, else null.
     */
    @Nullable
    public TextLayerSettings getTextSettings() {
        AbsLayerSettings layer = layerListSettings.getSelectedLayer();
        return layer instanceof TextLayerSettings ? (TextLayerSettings) layer : null;
    }

    @Override
    public void onItemClick(OptionItem item) {
        TextLayerSettings layer = getTextSettings();
        UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
        switch (item.s()) {
            case OPTION_FONT:
                menuState.pushToolById("imgly_tool_text_font");
                break;
            case OPTION_COLOR:
                menuState.pushToolById("imgly_tool_text_foreground_color");
                break;
            case OPTION_BACKGROUND:
                menuState.pushToolById("imgly_tool_text_background_color");
                break;
            case OPTION_ALIGN:
                if (layer != null && item instanceof TextAlignOption) {
                    Paint.Align align = ((TextAlignOption) item).next();
                    // Kept for the next text too.
                    uiStateText.U(align);
                    layer.getStickerConfig().setAlign(align);
                    layer.notifyStickerConfigChanged();
                    saveLocalState();
                }
                break;
            case OPTION_ADD:
                // The text tool above the main menu writes a new text.
                menuState.replaceToolById(TextToolPanel.TOOL_ID);
                break;
            case OPTION_DELETE:
                if (layer != null) {
                    // Removing the selected layer ends its selection; onLayerListChanged() then leaves the tool.
                    layerListSettings.removeLayer(layer);
                }
                break;
            case OPTION_TO_FRONT:
                if (layer != null) {
                    layerListSettings.bringToFront(layer);
                    saveLocalState();
                    updateOptionStates();
                }
                break;
            case OPTION_UNDO:
                undoLocalState();
                updateOptionStates();
                break;
            case OPTION_REDO:
                redoLocalState();
                updateOptionStates();
                break;
            case OPTION_DURATION:
                // The sprite duration tool (video editor only: the option is dropped otherwise).
                menuState.pushToolById("imgly_tool_sprite_duration");
                break;
        }
    }

    public void onAcceptClick() {
        UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
        if (menuState.isAtRoot()) {
            menuState.onSaveClicked();
        } else {
            menuState.onAcceptClicked();
        }
    }

    public void onCancelClick() {
        UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
        if (menuState.isAtRoot()) {
            menuState.onCloseClicked();
        } else {
            menuState.onCancelClicked();
        }
    }

    /**
     * Shows the selected text's colours and alignment on their options, and whether it can go to
     * the front (after it or the layer list changed).
     */
    @MainThread
    public void updateOptionStates() {
        TextLayerSettings layer = getTextSettings();
        if (layer == null) {
            return;
        }
        TextStickerConfig config = layer.getStickerConfig();
        for (OptionItem item : uiConfig.getOptionList()) {
            if (item instanceof TextColorOption) {
                int color = item.s() == OPTION_BACKGROUND ? config.getBackgroundColor() : config.getForegroundColor();
                if (((TextColorOption) item).getColor() != color) {
                    ((TextColorOption) item).setColor(color);
                    rebind(optionAdapter, item);
                }
            } else if (item instanceof TextAlignOption) {
                if (((TextAlignOption) item).getAlign() != config.getAlign()) {
                    ((TextAlignOption) item).setAlign(config.getAlign());
                    rebind(optionAdapter, item);
                }
            }
        }
        for (OptionItem item : uiConfig.getQuickOptionsList()) {
            if (item instanceof ToggleOption && item.s() == OPTION_TO_FRONT) {
                boolean canGoToFront = !Boolean.TRUE.equals(layerListSettings.isTopLayer(layer));
                if (((ToggleOption) item).isOptionEnabled() != canGoToFront) {
                    ((ToggleOption) item).setOptionEnabled(canGoToFront);
                    item.setEnabled(canGoToFront);
                    rebind(quickOptionAdapter, item);
                }
            }
        }
    }

    private static void rebind(@Nullable DataSourceListAdapter adapter, @NonNull OptionItem item) {
        if (adapter != null) {
            adapter.refreshItem(item);
        }
    }

    /**
     * The tool stack changed: back on top (a font or colour tool closed), what that tool changed
     * becomes an undo step of this one (nothing when it changed nothing), and the options show the
     * text as it is now.
     */
    @MainThread
    public void onToolStackChanged(@NonNull UiStateMenu menuState) {
        if (isAttached() && menuState.getCurrentPanel() == this && getTextSettings() != null) {
            saveLocalState();
            updateOptionStates();
        }
    }

    /**
     * The text was double tapped: the text tool opens over this one to edit it.
     */
    @MainThread
    public void onLayerDoubleTapped() {
        UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
        if (getTextSettings() != null && menuState.getCurrentPanel() == this) {
            menuState.pushToolById(TextToolPanel.TOOL_ID);
        }
    }

    /**
     * Enables undo and redo as the tool's history allows.
     */
    @MainThread
    public void onHistoryChanged(@NonNull HistoryState historyState) {
        if (quickOptionAdapter == null) {
            return;
        }
        int level = getHistoryLevel();
        for (OptionItem item : uiConfig.getQuickOptionsList()) {
            if (item instanceof QuickOption) {
                boolean enabled;
                if (item.s() == OPTION_UNDO) {
                    enabled = historyState.canUndo(level);
                } else if (item.s() == OPTION_REDO) {
                    enabled = historyState.canRedo(level);
                } else {
                    continue;
                }
                if (item.isEnabled() != enabled) {
                    item.setEnabled(enabled);
                    quickOptionAdapter.refreshItem(item);
                }
            }
        }
    }

    /**
     * The layer list or the selection changed: without a selected text the tool leaves (keeping
     * what was done), else the options follow the selected text.
     */
    @MainThread
    public void onLayerListChanged() {
        if (!isAttached()) {
            return;
        }
        UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
        if (getTextSettings() == null) {
            if (menuState.getCurrentPanel() == this) {
                menuState.popTool(false);
            }
        } else {
            updateOptionStates();
        }
    }

    /**
     * A touch on the text ended (it was moved, turned or scaled): that is an undo step.
     */
    @MainThread
    public void onLayerTouchEnd(@NonNull UiStateMenu menuState) {
        if (isAttached() && menuState.getCurrentPanel() == this && getTextSettings() != null) {
            saveLocalState();
            updateOptionStates();
        }
    }
}
