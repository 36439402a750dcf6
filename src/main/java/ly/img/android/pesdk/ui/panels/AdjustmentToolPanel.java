package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.R;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.RatioOption;
import ly.img.android.pesdk.ui.panels.item.QuickOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The adjustment tool ("imgly_tool_adjustment"): the adjustments of UiConfigAdjustment that
 * ColorAdjustmentSettings holds a value for, a slider that sets the picked one (gamma 0..2, 1 =
 * as shot; the others -1..1, 0 = as shot), undo/redo of the slider moves, and accept/cancel.
 * Every slider release is an undo step; cancel puts back the values the tool was opened with.
 * When the tool is the editor's only one (the root of the stack), accept saves the photo and
 * cancel closes the editor.
 */
public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener, DataSourceListAdapter.OnItemClickListener<RatioOption> {
    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_adjust;

    /**
     * Ids of the adjustment options (UiConfigAdjustment) that ColorAdjustmentSettings has a value
     * for; the list's fade (10), vignette (3), grain (12), tint (13) and dynamic range (15) have none
     * and are not shown.
     */
    public static final int OPTION_CONTRAST = 4;
    public static final int OPTION_HIGHLIGHT = 5;
    public static final int OPTION_SHADOW = 6;
    public static final int OPTION_SATURATION = 7;
    public static final int OPTION_CLARITY = 8;
    public static final int OPTION_SHARPNESS = 9;
    public static final int OPTION_TEMPERATURE = 11;
    public static final int OPTION_BRIGHTNESS = 14;
    public static final int OPTION_EXPOSURE = 16;
    public static final int OPTION_GAMMA = 17;
    public static final int OPTION_BLACKS = 18;
    public static final int OPTION_WHITES = 19;

    /**
     * Ids of the quick options (UiConfigAdjustment.a0()).
     */
    public static final int OPTION_UNDO = 0;
    public static final int OPTION_REDO = 1;

    public final ColorAdjustmentSettings settings;
    public final UiConfigAdjustment uiConfig;

    @Nullable
    public SeekSlider seekSlider;
    @Nullable
    public HorizontalListView optionListView;
    @Nullable
    public HorizontalListView quickOptionListView;
    @Nullable
    public DataSourceListAdapter optionAdapter;
    @Nullable
    public DataSourceListAdapter quickOptionAdapter;
    /**
     * The picked adjustment, null before one is picked.
     */
    @Nullable
    public RatioOption selectedOption;

    @Keep
    public AdjustmentToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        settings = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigAdjustment.class);
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Nullable
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{ColorAdjustmentSettings.class};
    }

    @Override
    public void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);

        seekSlider = panelView.findViewById(R.id.imgly_adjust_slider);
        seekSlider.m(-1f, 1f);
        seekSlider.setSteps(200);
        seekSlider.setNeutralStartPoint(0f);
        seekSlider.setSnapValue(0f);
        seekSlider.setOnSeekBarChangeListener(this);

        ArrayList<RatioOption> options = new ArrayList<>();
        for (RatioOption option : uiConfig.Z()) {
            if (hasValue(option.s())) {
                options.add(option);
            }
        }
        optionListView = panelView.findViewById(R.id.imgly_adjust_option_list);
        optionAdapter = new DataSourceListAdapter();
        optionAdapter.setData(options);
        optionAdapter.setOnItemClickListener(this);
        // A panel shown again keeps the adjustment that was picked.
        if (selectedOption != null && !options.contains(selectedOption)) {
            selectedOption = null;
        }
        optionAdapter.setSelection(selectedOption);
        optionListView.setAdapter(optionAdapter);

        quickOptionListView = panelView.findViewById(R.id.imgly_adjust_quick_option_list);
        quickOptionAdapter = new DataSourceListAdapter();
        quickOptionAdapter.setData(uiConfig.a0());
        quickOptionAdapter.setOnItemClickListener((DataSourceListAdapter.OnItemClickListener<OptionItem>) this::onQuickOptionClick);
        quickOptionListView.setAdapter(quickOptionAdapter);

        panelView.findViewById(R.id.imgly_adjust_accept).setOnClickListener(v -> onAcceptClick());
        panelView.findViewById(R.id.imgly_adjust_cancel).setOnClickListener(v -> onCancelClick());

        updateSlider();
        onHistoryChanged(getStateHandler().getStateModel(HistoryState.class));
    }

    @Override
    public void onDetached() {
        if (seekSlider != null) {
            // A slider going away must not write into the settings any more.
            seekSlider.setOnSeekBarChangeListener(null);
        }
        if (quickOptionAdapter != null) {
            // Lets go of the option list, which lives on in the settings.
            quickOptionAdapter.setData(null);
            quickOptionAdapter.setOnItemClickListener(null);
        }
        if (optionAdapter != null) {
            optionAdapter.setOnItemClickListener(null);
        }
        seekSlider = null;
        optionListView = null;
        quickOptionListView = null;
        optionAdapter = null;
        quickOptionAdapter = null;
    }

    /**
     * An adjustment was picked: the slider shows and sets its value.
     */
    @Override
    public void onItemClick(RatioOption item) {
        selectedOption = item;
        updateSlider();
    }

    public void onQuickOptionClick(OptionItem item) {
        switch (item.s()) {
            case OPTION_UNDO:
                undoLocalState();
                break;
            case OPTION_REDO:
                redoLocalState();
                break;
        }
    }

    /**
     * Accept: leaves the tool keeping the values; as the only tool, saves the photo.
     */
    public void onAcceptClick() {
        UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
        if (menuState.isAtRoot()) {
            menuState.onSaveClicked();
        } else {
            menuState.onAcceptClicked();
        }
    }

    /**
     * Cancel: leaves the tool reverting the values; as the only tool, closes the editor.
     */
    public void onCancelClick() {
        UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
        if (menuState.isAtRoot()) {
            menuState.onCloseClicked();
        } else {
            menuState.onCancelClicked();
        }
    }

    /**
     * The slider moves: the picked adjustment follows it.
     */
    @Override
    public void b(SeekSlider seekSlider, float value) {
        if (selectedOption != null) {
            setValue(selectedOption.s(), value);
        }
    }

    /**
     * The slider was let go: the value is set and recorded as an undo step.
     */
    @Override
    public void m(SeekSlider seekSlider, float value) {
        if (selectedOption != null) {
            setValue(selectedOption.s(), value);
            saveLocalState();
        }
    }

    /**
     * Shows the picked adjustment's current value on the slider (after a pick, an undo or a
     * revert); the slider is hidden while none is picked.
     */
    @MainThread
    public void updateSlider() {
        if (seekSlider == null) {
            return;
        }
        if (selectedOption == null) {
            seekSlider.setVisibility(View.INVISIBLE);
        } else {
            float neutral = getNeutralValue(selectedOption.s());
            seekSlider.m(neutral - 1f, neutral + 1f);
            seekSlider.setNeutralStartPoint(neutral);
            seekSlider.setSnapValue(neutral);
            seekSlider.setValue(getValue(selectedOption.s()));
            seekSlider.setVisibility(View.VISIBLE);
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
        for (OptionItem item : uiConfig.a0()) {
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
     * Whether ColorAdjustmentSettings has a value for the adjustment option.
     */
    public static boolean hasValue(int optionId) {
        switch (optionId) {
            case OPTION_BRIGHTNESS:
            case OPTION_SATURATION:
            case OPTION_HIGHLIGHT:
            case OPTION_SHADOW:
            case OPTION_CONTRAST:
            case OPTION_TEMPERATURE:
            case OPTION_SHARPNESS:
            case OPTION_CLARITY:
            case OPTION_EXPOSURE:
            case OPTION_GAMMA:
            case OPTION_BLACKS:
            case OPTION_WHITES:
                return true;
            default:
                return false;
        }
    }

    /**
     * The value of the adjustment as shot: 1 for gamma, 0 for the others.
     */
    public static float getNeutralValue(int optionId) {
        return optionId == OPTION_GAMMA ? 1f : 0f;
    }

    public float getValue(int optionId) {
        switch (optionId) {
            case OPTION_BRIGHTNESS:
                return settings.getBrightness();
            case OPTION_SATURATION:
                return settings.getSaturation();
            case OPTION_HIGHLIGHT:
                return settings.getHighlight();
            case OPTION_SHADOW:
                return settings.getShadow();
            case OPTION_CONTRAST:
                return settings.getContrast();
            case OPTION_TEMPERATURE:
                return settings.getTemperature();
            case OPTION_SHARPNESS:
                return settings.getSharpness();
            case OPTION_CLARITY:
                return settings.getClarity();
            case OPTION_EXPOSURE:
                return settings.getExposure();
            case OPTION_GAMMA:
                return settings.getGamma();
            case OPTION_BLACKS:
                return settings.getBlacks();
            case OPTION_WHITES:
                return settings.getWhites();
            default:
                return 0f;
        }
    }

    public void setValue(int optionId, float value) {
        switch (optionId) {
            case OPTION_BRIGHTNESS:
                settings.setBrightness(value);
                break;
            case OPTION_SATURATION:
                settings.setSaturation(value);
                break;
            case OPTION_HIGHLIGHT:
                settings.setHighlight(value);
                break;
            case OPTION_SHADOW:
                settings.setShadow(value);
                break;
            case OPTION_CONTRAST:
                settings.setContrast(value);
                break;
            case OPTION_TEMPERATURE:
                settings.setTemperature(value);
                break;
            case OPTION_SHARPNESS:
                settings.setSharpness(value);
                break;
            case OPTION_CLARITY:
                settings.setClarity(value);
                break;
            case OPTION_EXPOSURE:
                settings.setExposure(value);
                break;
            case OPTION_GAMMA:
                settings.setGamma(value);
                break;
            case OPTION_BLACKS:
                settings.setBlacks(value);
                break;
            case OPTION_WHITES:
                settings.setWhites(value);
                break;
        }
    }
}
