package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.BlendModeConfig;
import com.renratro.android.obfuscated.BlendModeItem;
import com.renratro.android.obfuscated.OverlayItem;
import com.renratro.android.obfuscated.PanelViewIds;
import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The overlay tool ("imgly_tool_overlay"): the overlays of UiConfigOverlay, and, once an overlay
 * is picked, its blend modes and a strength slider (0..1); accept/cancel. Picking an overlay sets
 * the blend mode it starts with (its BlendModeConfig). Every pick and slider release is an undo
 * step of the tool; cancel puts back the values the tool was opened with.
 */
public class OverlayToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener {
    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_overlay;

    public final OverlaySettings settings;
    public final UiConfigOverlay uiConfig;
    public final AssetConfig assetConfig;

    @Nullable
    public SeekSlider seekSlider;
    @Nullable
    public HorizontalListView overlayListView;
    @Nullable
    public HorizontalListView blendModeListView;
    @Nullable
    public DataSourceListAdapter overlayAdapter;
    @Nullable
    public DataSourceListAdapter blendModeAdapter;

    @Keep
    public OverlayToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        settings = stateHandler.getStateModel(OverlaySettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigOverlay.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Nullable
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{OverlaySettings.class};
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);

        seekSlider = panelView.findViewById(PanelViewIds.seekSlider);
        seekSlider.m(0f, 1f);
        seekSlider.setSteps(100);
        seekSlider.setValue(settings.getIntensity());
        seekSlider.setOnSeekBarChangeListener(this);

        overlayListView = panelView.findViewById(PanelViewIds.optionList);
        overlayAdapter = new DataSourceListAdapter();
        overlayAdapter.setData(uiConfig.Z());
        overlayAdapter.setOnItemClickListener((DataSourceListAdapter.OnItemClickListener<OverlayItem>) this::onOverlayClick);
        OverlayItem selectedOverlay = uiConfig.Z().findById(settings.getOverlayId());
        overlayAdapter.setSelection(selectedOverlay);
        overlayListView.setAdapter(overlayAdapter);
        overlayListView.scrollToItem(selectedOverlay, 0);

        blendModeListView = panelView.findViewById(R.id.imgly_overlay_blend_mode_list);
        blendModeAdapter = new DataSourceListAdapter();
        blendModeAdapter.setData(uiConfig.Y());
        blendModeAdapter.setOnItemClickListener((DataSourceListAdapter.OnItemClickListener<BlendModeItem>) this::onBlendModeClick);
        blendModeAdapter.setSelection(uiConfig.Y().findById(settings.getBlendMode().name()));
        blendModeListView.setAdapter(blendModeAdapter);

        panelView.findViewById(R.id.imgly_panel_accept).setOnClickListener(v -> onAcceptClick());
        panelView.findViewById(R.id.imgly_panel_cancel).setOnClickListener(v -> onCancelClick());

        refreshOptionsVisibility();
    }

    @Override
    public void onDetached() {
        if (seekSlider != null) {
            // A slider going away must not write into the settings any more.
            seekSlider.setOnSeekBarChangeListener(null);
        }
        // Lets go of the lists, which live on in the settings.
        if (overlayAdapter != null) {
            overlayAdapter.setData(null);
            overlayAdapter.setOnItemClickListener(null);
        }
        if (blendModeAdapter != null) {
            blendModeAdapter.setData(null);
            blendModeAdapter.setOnItemClickListener(null);
        }
        seekSlider = null;
        overlayListView = null;
        blendModeListView = null;
        overlayAdapter = null;
        blendModeAdapter = null;
    }

    /**
     * An overlay was picked: it is set with the blend mode it starts with.
     */
    public void onOverlayClick(@NonNull OverlayItem item) {
        settings.setOverlayId(item.getId());
        BlendModeConfig config = assetConfig.getAsset(BlendModeConfig.class, item.getId());
        if (config != null) {
            settings.setBlendMode(config.getBlendMode());
            if (blendModeAdapter != null) {
                blendModeAdapter.setSelection(uiConfig.Y().findById(config.getBlendMode().name()));
            }
        }
        refreshOptionsVisibility();
        saveLocalState();
    }

    public void onBlendModeClick(@NonNull BlendModeItem item) {
        settings.setBlendMode(item.getBlendMode());
        saveLocalState();
    }

    /**
     * The slider moves: the strength follows it.
     */
    @Override
    public void b(SeekSlider seekSlider, float value) {
        settings.setIntensity(value);
    }

    /**
     * The slider was let go: the strength is set and recorded as an undo step.
     */
    @Override
    public void m(SeekSlider seekSlider, float value) {
        settings.setIntensity(value);
        saveLocalState();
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
     * The blend modes and the slider show only while an overlay is set.
     */
    private void refreshOptionsVisibility() {
        int visibility = settings.hasOverlay() ? View.VISIBLE : View.INVISIBLE;
        if (seekSlider != null) {
            seekSlider.setVisibility(visibility);
        }
        if (blendModeListView != null) {
            blendModeListView.setVisibility(visibility);
        }
    }
}
