package com.renratro.android.obfuscated;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel;

/**
 * Registers the text tool's fonts and text designs in an editor's settings, and the text design
 * tool under its tool id. Each font (a font of res/font) becomes a text style of the asset config
 * and an item of UiConfigText's font list; each design is a text style with a font and colours.
 */
public final class TextStyleRegistrar {
    /**
     * The fonts: id of the style and the item, which is also the name of the font in res/font and
     * of its title string. The first is the default font.
     */
    public static final String[] FONT_IDS = {
            "imgly_font_dejavu_sans",
            "imgly_font_dejavu_serif",
            "imgly_font_dejavu_sans_mono",
    };

    /**
     * The text designs, in the order the text design tool shows them (their titles are strings of
     * the same name).
     */
    public static final String[] DESIGN_IDS = {
            "imgly_text_design_classic",
            "imgly_text_design_label",
            "imgly_text_design_typewriter",
            "imgly_text_design_signal",
    };

    private TextStyleRegistrar() {
    }

    /**
     * Adds the styles to the asset config (a style already there is kept) and, when the font list
     * is still empty, the fonts to it and their previews.
     */
    public static void register(EditorBuilder builder) {
        AssetList<TextStyleConfig> styles = builder.find(AssetConfig.class).getAssetList(TextStyleConfig.class);
        for (String fontId : FONT_IDS) {
            styles.addAsset(new TextStyleConfig(fontId, fontId));
        }
        styles.addAsset(new TextStyleConfig(DESIGN_IDS[0], FONT_IDS[1], 0xFFFFFFFF, 0x00000000));
        styles.addAsset(new TextStyleConfig(DESIGN_IDS[1], FONT_IDS[0], 0xFF000000, 0xFFFFFFFF));
        styles.addAsset(new TextStyleConfig(DESIGN_IDS[2], FONT_IDS[2], 0xFFFFFFFF, 0xFF000000));
        styles.addAsset(new TextStyleConfig(DESIGN_IDS[3], FONT_IDS[0], 0xFFFFFFFF, 0xFFE75050));

        UiConfigText uiConfigText = builder.find(UiConfigText.class);
        if (uiConfigText.getFontList().isEmpty()) {
            ArrayList<BaseFontSource> fonts = new ArrayList<>();
            for (String fontId : FONT_IDS) {
                fonts.add(new PreviewFontSource(fontId, fontId));
            }
            uiConfigText.getFontList().addAll(fonts);
            // The font list's own callback fills the previews; a list read back from a parcel has
            // lost that callback, so they are filled here then.
            if (uiConfigText.getFontPreviewList().isEmpty()) {
                for (String fontId : FONT_IDS) {
                    uiConfigText.getFontPreviewList().add(new FontPreviewItem(fontId, fontId));
                }
            }
        }
    }

    static {
        UiState.R(new ToolPanelEntry(TextDesignToolPanel.TOOL_ID, TextDesignToolPanel.class));
        UiState.S(new TitledConfigItem(TextDesignToolPanel.TOOL_ID,
                ly.img.android.pesdk.ui.text_design.R.string.pesdk_textDesign_title_name));
    }
}
