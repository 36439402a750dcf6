package com.renratro.android.obfuscated;

import java.util.ArrayList;
import java.util.Locale;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;

/**
 * Registers the filter tool ("imgly_tool_filter") and its title, and gives an editor's filter
 * list one item per filter of the AssetConfig, in their order, when the list is still empty.
 * LutRegistrar must have put the filters there first.
 */
public final class FilterRegistrar {

    static {
        UiState.R(new ToolPanelEntry("imgly_tool_filter", FilterToolPanel.class));
        UiState.S(new TitledConfigItem("imgly_tool_filter", FilterIds.titleId));
    }

    private FilterRegistrar() {
    }

    /**
     * A list the settings list already brings (or one filled before) is kept as it is.
     */
    public static void register(EditorBuilder builder) {
        UiConfigFilter uiConfig = builder.find(UiConfigFilter.class);
        if (!uiConfig.Y().isEmpty()) {
            return;
        }
        ArrayList<AbstractIdItem> items = new ArrayList<>();
        for (FilterMode mode : builder.find(AssetConfig.class).getAssetList(FilterMode.class).getAssets()) {
            items.add(new FilterItem(mode.getId(), labelOf(mode.getId())));
        }
        uiConfig.Z(items);
    }

    /**
     * The label shown for a filter id "imgly_KIND_NAME": the name's words capitalised
     * ("imgly_lut_bleachedblue" gives "Bleachedblue", "imgly_filter_none" gives "None"), and for a
     * numbered placeholder the kind and the number ("imgly_duotone_2" gives "Duotone 2").
     */
    static String labelOf(String id) {
        String[] parts = id.split("_");
        if (parts.length < 3) {
            return id;
        }
        StringBuilder label = new StringBuilder();
        if (parts.length == 3 && parts[2].matches("\\d+")) {
            label.append(capitalize(parts[1])).append(' ').append(parts[2]);
        } else {
            for (int i = 2; i < parts.length; i++) {
                if (label.length() > 0) {
                    label.append(' ');
                }
                label.append(capitalize(parts[i]));
            }
        }
        return label.toString();
    }

    private static String capitalize(String word) {
        return word.isEmpty() ? word : word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
    }
}
