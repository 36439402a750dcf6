package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AssetList;
import com.renratro.android.obfuscated.CropAspectAsset;
import com.renratro.android.obfuscated.FreeCropConfig;
import com.renratro.android.obfuscated.MultiIdItem;
import com.renratro.android.obfuscated.OperationChain;
import com.renratro.android.obfuscated.PanelViewIds;
import com.renratro.android.obfuscated.R;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem;
import ly.img.android.pesdk.ui.panels.item.ActivatableOption;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.CropResetItem;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ActionOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The transform tool ("imgly_tool_transform"): the crop aspects of UiConfigAspect (reset, free
 * crop, fixed ratios; a second tap on a ratio toggle turns it, 16:9 to 9:16), rotate left, rotate
 * right and flip, and accept/cancel. A list without the free crop forces one of its aspects: the
 * tool opened on a crop of another aspect applies the first of them. Cancel puts back the crop,
 * rotation and flip the tool was opened with. When the tool is the editor's only one (the root of
 * the stack), accept saves the photo and cancel closes the editor.
 */
public class TransformToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<CropAspectItem> {
    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_transform;

    /**
     * Ids of the quick options.
     */
    public static final int OPTION_ROTATE_LEFT = 0;
    public static final int OPTION_ROTATE_RIGHT = 1;
    public static final int OPTION_FLIP_HORIZONTAL = 2;

    private static final String FREE_CROP_ID = "imgly_crop_free";

    public final TransformSettings settings;
    public final UiConfigAspect uiConfig;
    /**
     * The crop aspects of the asset config, which the aspect items stand for by id.
     */
    public final AssetList<CropAspectAsset> cropAspects;
    /**
     * The same aspects as the crop configs the aspect items label themselves from ("16 : 9").
     */
    public final OperationChain<FreeCropConfig> cropConfigs = new OperationChain<FreeCropConfig>() {
        @Override
        public FreeCropConfig findById(String id) {
            CropAspectAsset aspect = cropAspects.findById(id);
            return aspect != null ? aspect.toCropConfig() : null;
        }

        /**
         * The panel only reads the aspects.
         */
        @Override
        public void add(FreeCropConfig entry) {
            throw new UnsupportedOperationException("The crop aspects are added to the AssetConfig");
        }
    };

    /**
     * Rotate left, rotate right and flip (shown as active while the photo is flipped).
     */
    public final ArrayList<OptionItem> quickOptions = new ArrayList<>();
    public final ActivatableOption flipOption;

    @Nullable
    public HorizontalListView optionListView;
    @Nullable
    public HorizontalListView quickOptionListView;
    @Nullable
    public DataSourceListAdapter optionAdapter;
    @Nullable
    public DataSourceListAdapter quickOptionAdapter;

    @Keep
    public TransformToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        settings = stateHandler.getStateModel(TransformSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigAspect.class);
        cropAspects = stateHandler.getStateModel(AssetConfig.class).getAssetList(CropAspectAsset.class);

        flipOption = new ActivatableOption(OPTION_FLIP_HORIZONTAL, R.string.imgly_transform_flip, R.drawable.imgly_icon_flip_horizontal);
        quickOptions.add(new ActionOption(OPTION_ROTATE_LEFT, R.string.imgly_transform_rotate_left,
                ImageSource.create(R.drawable.imgly_icon_rotate_left)));
        quickOptions.add(new ActionOption(OPTION_ROTATE_RIGHT, R.string.imgly_transform_rotate_right,
                ImageSource.create(R.drawable.imgly_icon_rotate_right)));
        quickOptions.add(flipOption);
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Nullable
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{TransformSettings.class};
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);

        // The crop is being edited while the tool is shown (the crop mask steps aside).
        settings.A0(true);

        for (CropAspectItem item : uiConfig.Y()) {
            item.resolveLabel(cropConfigs);
        }
        optionListView = panelView.findViewById(PanelViewIds.optionList);
        optionAdapter = new DataSourceListAdapter();
        optionAdapter.setData(uiConfig.Y());
        optionAdapter.setOnItemClickListener(this);
        optionListView.setAdapter(optionAdapter);

        quickOptionListView = panelView.findViewById(PanelViewIds.quickOptionList);
        quickOptionAdapter = new DataSourceListAdapter();
        quickOptionAdapter.setData(quickOptions);
        quickOptionAdapter.setOnItemClickListener((DataSourceListAdapter.OnItemClickListener<OptionItem>) this::onQuickOptionClick);
        quickOptionListView.setAdapter(quickOptionAdapter);

        panelView.findViewById(R.id.imgly_panel_accept).setOnClickListener(v -> onAcceptClick());
        panelView.findViewById(R.id.imgly_panel_cancel).setOnClickListener(v -> onCancelClick());

        applyForcedAspect();
        updateAspectSelection();
        updateFlipOption();
    }

    @Override
    public int onBeforeDetach(@NonNull View panelView, boolean forRuntimeChange) {
        settings.A0(false);
        return super.onBeforeDetach(panelView, forRuntimeChange);
    }

    @Override
    public void onDetached() {
        // Lets go of the aspect list, which lives on in the settings.
        if (optionAdapter != null) {
            optionAdapter.setData(null);
            optionAdapter.setOnItemClickListener(null);
        }
        if (quickOptionAdapter != null) {
            quickOptionAdapter.setOnItemClickListener(null);
        }
        optionListView = null;
        quickOptionListView = null;
        optionAdapter = null;
        quickOptionAdapter = null;
    }

    /**
     * An aspect was picked: the crop takes it. The reset entry starts over from the whole photo;
     * a second tap on the chosen ratio toggle turns it.
     */
    @Override
    public void onItemClick(CropAspectItem item) {
        if (item instanceof CropResetItem) {
            settings.resetTransformation(defaultAspect());
            return;
        }
        if (item instanceof ToggleAspectItem && item.getId().equals(settings.getAspect().getId())) {
            ((ToggleAspectItem) item).selectNext();
            item.resolveLabel(cropConfigs);
        }
        CropAspectAsset aspect = item.resolveConfig(cropAspects);
        if (aspect != null) {
            settings.setAspect(aspect);
        }
    }

    public void onQuickOptionClick(OptionItem item) {
        switch (item.s()) {
            case OPTION_ROTATE_LEFT:
                settings.rotate(-90);
                break;
            case OPTION_ROTATE_RIGHT:
                settings.rotate(90);
                break;
            case OPTION_FLIP_HORIZONTAL:
                settings.flip();
                break;
        }
        updateFlipOption();
    }

    /**
     * Accept: leaves the tool keeping the transformation; as the only tool, saves the photo.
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
     * Cancel: leaves the tool reverting the transformation; as the only tool, closes the editor.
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
     * Shows the crop's aspect as the chosen entry (a toggle turned to the orientation in use).
     */
    @MainThread
    public void updateAspectSelection() {
        if (optionAdapter == null) {
            return;
        }
        String aspectId = settings.getAspect().getId();
        CropAspectItem selected = null;
        for (CropAspectItem item : uiConfig.Y()) {
            if (item instanceof MultiIdItem) {
                MultiIdItem<?> toggle = (MultiIdItem<?>) item;
                if (toggle.getIds().contains(aspectId)) {
                    toggle.selectId(aspectId);
                    item.resolveLabel(cropConfigs);
                    selected = item;
                    break;
                }
            } else if (item.getId().equals(aspectId)) {
                selected = item;
                break;
            }
        }
        // Rebinds the row even when it stays selected: a turned toggle shows its new label.
        optionAdapter.setSelection(selected, true);
    }

    /**
     * Shows the flip option active while the photo is flipped.
     */
    @MainThread
    public void updateFlipOption() {
        if (quickOptionAdapter == null) {
            return;
        }
        flipOption.setActivated(settings.d1());
        quickOptionAdapter.refreshItem(flipOption);
    }

    /**
     * A list without the free crop forces one of its aspects: when the crop's aspect is not in
     * the list, the first aspect of the list is applied.
     */
    private void applyForcedAspect() {
        String aspectId = settings.getAspect().getId();
        for (CropAspectItem item : uiConfig.Y()) {
            if (FREE_CROP_ID.equals(item.getId()) || idsOf(item).contains(aspectId)) {
                return;
            }
        }
        CropAspectAsset first = firstFixedAspect();
        if (first != null) {
            settings.setAspect(first);
        }
    }

    /**
     * The aspect a reset starts from: the free crop when the list offers it, else the first
     * aspect of the list.
     */
    @NonNull
    private CropAspectAsset defaultAspect() {
        for (CropAspectItem item : uiConfig.Y()) {
            if (FREE_CROP_ID.equals(item.getId())) {
                CropAspectAsset free = item.resolveConfig(cropAspects);
                return free != null ? free : CropAspectAsset.FREE_CROP;
            }
        }
        CropAspectAsset first = firstFixedAspect();
        return first != null ? first : CropAspectAsset.FREE_CROP;
    }

    @Nullable
    private CropAspectAsset firstFixedAspect() {
        for (CropAspectItem item : uiConfig.Y()) {
            if (!(item instanceof CropResetItem)) {
                CropAspectAsset aspect = item.resolveConfig(cropAspects);
                if (aspect != null) {
                    return aspect;
                }
            }
        }
        return null;
    }

    /**
     * The ids an aspect entry stands for: both orientations of a toggle, else its own id.
     */
    @NonNull
    private static java.util.Collection<String> idsOf(@NonNull CropAspectItem item) {
        if (item instanceof MultiIdItem) {
            return ((MultiIdItem<?>) item).getIds();
        }
        return java.util.Collections.singletonList(item.getId());
    }
}
