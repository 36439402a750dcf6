package com.renratro.android.obfuscated;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.OverlayToolPanel;

/**
 * Registers the overlay tool ("imgly_tool_overlay") and its title, and gives an editor the
 * overlays: each overlay's blend mode config (the mode it starts with) in the AssetConfig, and,
 * when the overlay list is still empty, "no overlay" followed by one item per overlay with its
 * image (placeholder images).
 */
public final class OverlayRegistrar {

    static {
        UiState.R(new ToolPanelEntry("imgly_tool_overlay", OverlayToolPanel.class));
        UiState.S(new TitledConfigItem("imgly_tool_overlay", OverlayIds.titleId));
    }

    private OverlayRegistrar() {
    }

    public static void register(EditorBuilder builder) {
        builder.find(AssetConfig.class).addAssets(
                new BlendModeConfig("imgly_overlay_light_leak", BlendMode.SCREEN),
                new BlendModeConfig("imgly_overlay_paper", BlendMode.MULTIPLY),
                new BlendModeConfig("imgly_overlay_grain", BlendMode.OVERLAY),
                new BlendModeConfig("imgly_overlay_clouds", BlendMode.SOFT_LIGHT));

        UiConfigOverlay uiConfig = builder.find(UiConfigOverlay.class);
        if (!uiConfig.Z().isEmpty()) {
            return;
        }
        ArrayList<OverlayItem> items = new ArrayList<>();
        items.add(new OverlayItem(OverlaySettings.NO_OVERLAY_ID, R.string.imgly_overlay_name_none,
                ImageSource.create(R.drawable.imgly_overlay_none)));
        items.add(new OverlayItem("imgly_overlay_light_leak", R.string.imgly_overlay_name_light_leak,
                ImageSource.create(R.drawable.imgly_overlay_light_leak)));
        items.add(new OverlayItem("imgly_overlay_paper", R.string.imgly_overlay_name_paper,
                ImageSource.create(R.drawable.imgly_overlay_paper)));
        items.add(new OverlayItem("imgly_overlay_grain", R.string.imgly_overlay_name_grain,
                ImageSource.create(R.drawable.imgly_overlay_grain)));
        items.add(new OverlayItem("imgly_overlay_clouds", R.string.imgly_overlay_name_clouds,
                ImageSource.create(R.drawable.imgly_overlay_clouds)));
        uiConfig.a0(items);
    }
}
