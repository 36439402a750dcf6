package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.PanelViewIds;
import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.bgremoval.StickerBackgroundRemovalSupport;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.panels.item.ActivatableOption;
import ly.img.android.pesdk.ui.panels.item.QuickOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.StickerColorOption;
import ly.img.android.pesdk.ui.panels.item.StickerOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The options of the selected sticker ("imgly_tool_sticker_options", the tool of a sticker layer):
 * the options of UiConfigSticker.optionList (contrast, saturation, brightness and opacity on a
 * slider, replace the sticker, background removal, ink and tint colour panels) and the quick
 * options of quickOptionList (add another sticker, delete, flip, bring to front, undo/redo of
 * this tool's steps), with accept and cancel. Every change is an undo step of the tool; cancel
 * puts the stickers back as they were when the tool opened. Leaving the tool deselects the
 * sticker.
 */
public class StickerOptionToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener, DataSourceListAdapter.OnItemClickListener<OptionItem> {
  public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_sticker_options;

  /**
   * Ids of the quick options (UiConfigSticker.quickOptionList).
   */
  public static final int OPTION_ADD = 0;
  public static final int OPTION_FLIP = 3;
  public static final int OPTION_TO_FRONT = 6;
  public static final int OPTION_DELETE = 7;
  public static final int OPTION_REDO = 8;
  public static final int OPTION_UNDO = 9;
  /**
   * Id of the background removal option (an activatable option of optionList).
   */
  public static final int OPTION_REMOVE_BACKGROUND = 15;

  public final LayerListSettings layerListSettings;
  public final UiConfigSticker uiConfig;

  @Nullable
  public SeekSlider seekSlider;
  @Nullable
  public DataSourceListAdapter optionAdapter;
  @Nullable
  public DataSourceListAdapter quickOptionAdapter;
  /**
   * The adjustment whose value the slider shows, null before one is picked.
   */
  @Nullable
  public StickerOption selectedOption;

  @Keep
  public StickerOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    uiConfig = stateHandler.getStateModel(UiConfigSticker.class);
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

    seekSlider = panelView.findViewById(PanelViewIds.seekSlider);
    seekSlider.setOnSeekBarChangeListener(this);

    HorizontalListView optionListView = panelView.findViewById(PanelViewIds.optionList);
    optionAdapter = new DataSourceListAdapter();
    optionAdapter.setData(uiConfig.getOptionList());
    optionAdapter.setOnItemClickListener(this);
    optionAdapter.setSelection(selectedOption);
    optionListView.setAdapter(optionAdapter);

    HorizontalListView quickOptionListView = panelView.findViewById(PanelViewIds.quickOptionList);
    quickOptionAdapter = new DataSourceListAdapter();
    quickOptionAdapter.setData(uiConfig.getQuickOptionList());
    quickOptionAdapter.setOnItemClickListener((DataSourceListAdapter.OnItemClickListener<OptionItem>) this::onQuickOptionClick);
    quickOptionListView.setAdapter(quickOptionAdapter);

    panelView.findViewById(R.id.imgly_sticker_options_accept).setOnClickListener(v -> onAcceptClick());
    panelView.findViewById(R.id.imgly_sticker_options_cancel).setOnClickListener(v -> onCancelClick());

    updateSlider();
    updateOptions();
  }

  @Override
  public void onDetached() {
    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(null);
    }
    if (optionAdapter != null) {
      optionAdapter.setData(null);
      optionAdapter.setOnItemClickListener(null);
    }
    if (quickOptionAdapter != null) {
      quickOptionAdapter.setData(null);
      quickOptionAdapter.setOnItemClickListener(null);
    }
    seekSlider = null;
    optionAdapter = null;
    quickOptionAdapter = null;
  }

  /**
   * The tool left the stack (accepted or canceled): its sticker is no longer selected.
   */
  @Override
  public void onDetach() {
    if (layerListSettings.s0() instanceof ImageStickerLayerSettings) {
      layerListSettings.setSelectedLayer(null);
    }
  }

  /**
   * The sticker the tool works on: the selected layer when it is a sticker, else null.
   */
  @Nullable
  public ImageStickerLayerSettings getStickerSettings() {
    AbsLayerSettings layer = layerListSettings.s0();
    return layer instanceof ImageStickerLayerSettings ? (ImageStickerLayerSettings) layer : null;
  }

  /**
   * An option of the option list was picked.
   */
  @Override
  public void onItemClick(OptionItem item) {
    ImageStickerLayerSettings sticker = getStickerSettings();
    if (sticker == null) {
      return;
    }
    UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
    if (item instanceof StickerOption) {
      switch (item.s()) {
        case StickerOption.OPTION_REPLACE:
          // The sticker tool replaces the selected sticker's image.
          menuState.pushToolById("imgly_tool_sticker_selection");
          break;
        case StickerOption.OPTION_DURATION:
          menuState.pushToolById("imgly_tool_sprite_duration");
          break;
        default:
          selectedOption = (StickerOption) item;
          updateSlider();
          break;
      }
    } else if (item instanceof StickerColorOption) {
      menuState.pushToolById(item.s() == StickerColorOption.OPTION_INK
          ? "imgly_tool_sticker_ink_color" : "imgly_tool_sticker_tint_color");
    } else if (item.s() == OPTION_REMOVE_BACKGROUND) {
      sticker.toggleRemoveBackground();
      saveLocalState();
      updateOptions();
    }
  }

  public void onQuickOptionClick(OptionItem item) {
    ImageStickerLayerSettings sticker = getStickerSettings();
    switch (item.s()) {
      case OPTION_UNDO:
        undoLocalState();
        updateSlider();
        updateOptions();
        return;
      case OPTION_REDO:
        redoLocalState();
        updateSlider();
        updateOptions();
        return;
      default:
        break;
    }
    if (sticker == null) {
      return;
    }
    switch (item.s()) {
      case OPTION_ADD:
        // With no sticker selected the sticker tool adds a new one instead of replacing this one.
        layerListSettings.setSelectedLayer(null);
        getStateHandler().getStateModel(UiStateMenu.class).replaceToolById("imgly_tool_sticker_selection");
        break;
      case OPTION_DELETE:
        layerListSettings.removeLayer(sticker);
        saveLocalState();
        onAcceptClick();
        break;
      case OPTION_FLIP:
        sticker.flipHorizontal();
        saveLocalState();
        updateOptions();
        break;
      case OPTION_TO_FRONT:
        layerListSettings.bringToFront(sticker);
        saveLocalState();
        updateOptions();
        break;
      default:
        break;
    }
  }

  /**
   * Accept: leaves the tool keeping the changes.
   */
  public void onAcceptClick() {
    getStateHandler().getStateModel(UiStateMenu.class).onAcceptClicked();
  }

  /**
   * Cancel: leaves the tool reverting the changes.
   */
  public void onCancelClick() {
    getStateHandler().getStateModel(UiStateMenu.class).onCancelClicked();
  }

  /**
   * The slider moves: the picked adjustment of the sticker follows it.
   */
  @Override
  public void b(SeekSlider seekSlider, float value) {
    ImageStickerLayerSettings sticker = getStickerSettings();
    if (selectedOption != null && sticker != null) {
      setValue(sticker, selectedOption.s(), value);
    }
  }

  /**
   * The slider was let go: the value is set and recorded as an undo step.
   */
  @Override
  public void m(SeekSlider seekSlider, float value) {
    ImageStickerLayerSettings sticker = getStickerSettings();
    if (selectedOption != null && sticker != null) {
      setValue(sticker, selectedOption.s(), value);
      saveLocalState();
      updateOptions();
    }
  }

  /**
   * Shows the picked adjustment's value on the slider, on its range (opacity 0..1 from fully
   * transparent, the others -1..1 around 0); hidden while none is picked.
   */
  @MainThread
  public void updateSlider() {
    ImageStickerLayerSettings sticker = getStickerSettings();
    if (seekSlider == null) {
      return;
    }
    if (selectedOption == null || sticker == null) {
      seekSlider.setVisibility(View.INVISIBLE);
      return;
    }
    if (selectedOption.s() == StickerOption.OPTION_OPACITY) {
      seekSlider.m(0f, 1f);
      seekSlider.setSteps(100);
      seekSlider.setNeutralStartPoint(0f);
      seekSlider.setSnapValue(1f);
    } else {
      seekSlider.m(-1f, 1f);
      seekSlider.setSteps(200);
      seekSlider.setNeutralStartPoint(0f);
      seekSlider.setSnapValue(0f);
    }
    seekSlider.setValue(getValue(sticker, selectedOption.s()));
    seekSlider.setVisibility(View.VISIBLE);
  }

  /**
   * Brings the options in line with the sticker and the tool's history: the colour swatches,
   * the background removal state (off when the sticker's image has none to remove), bring to
   * front (off when the sticker is on top) and undo/redo.
   */
  @MainThread
  public void updateOptions() {
    ImageStickerLayerSettings sticker = getStickerSettings();
    if (optionAdapter == null || quickOptionAdapter == null || sticker == null) {
      return;
    }
    for (OptionItem item : uiConfig.getOptionList()) {
      if (item instanceof StickerColorOption) {
        ((StickerColorOption) item).setColor(item.s() == StickerColorOption.OPTION_INK ? sticker.getColorizeColor() : sticker.getSolidColor());
        optionAdapter.refreshItem(item);
      } else if (item instanceof ActivatableOption && item.s() == OPTION_REMOVE_BACKGROUND) {
        ((ActivatableOption) item).setActivated(sticker.getRemoveBackground());
        ((ActivatableOption) item).setOptionEnabled(sticker.getBackgroundRemovalSupport() != StickerBackgroundRemovalSupport.NO);
        optionAdapter.refreshItem(item);
      }
    }
    HistoryState historyState = getStateHandler().getStateModel(HistoryState.class);
    int level = getHistoryLevel();
    for (OptionItem item : uiConfig.getQuickOptionList()) {
      if (item instanceof ToggleOption && item.s() == OPTION_TO_FRONT) {
        ((ToggleOption) item).setOptionEnabled(!Boolean.TRUE.equals(layerListSettings.isTopLayer(sticker)));
        quickOptionAdapter.refreshItem(item);
      } else if (item instanceof QuickOption && (item.s() == OPTION_UNDO || item.s() == OPTION_REDO)) {
        boolean enabled = item.s() == OPTION_UNDO ? historyState.canUndo(level) : historyState.canRedo(level);
        if (item.isEnabled() != enabled) {
          item.setEnabled(enabled);
          quickOptionAdapter.refreshItem(item);
        }
      }
    }
  }

  public static float getValue(@NonNull ImageStickerLayerSettings sticker, int optionId) {
    switch (optionId) {
      case StickerOption.OPTION_CONTRAST:
        return sticker.getContrast();
      case StickerOption.OPTION_SATURATION:
        return sticker.getSaturation();
      case StickerOption.OPTION_BRIGHTNESS:
        return sticker.getBrightness();
      case StickerOption.OPTION_OPACITY:
        return sticker.getOpacity();
      default:
        return 0f;
    }
  }

  public static void setValue(@NonNull ImageStickerLayerSettings sticker, int optionId, float value) {
    switch (optionId) {
      case StickerOption.OPTION_CONTRAST:
        sticker.setContrast(value);
        break;
      case StickerOption.OPTION_SATURATION:
        sticker.setSaturation(value);
        break;
      case StickerOption.OPTION_BRIGHTNESS:
        sticker.setBrightness(value);
        break;
      case StickerOption.OPTION_OPACITY:
        sticker.setOpacity(value);
        break;
      default:
        break;
    }
  }
}
