/*
 * Runs a text entry tool: the user types a text, picks a design from a list drawn in each design's
 * font, and accepting turns the text into a new text layer. onAttached builds the design list from
 * the asset config in TextStyleRegistrar.DESIGN_IDS order and chooses the first highlighted item.
 * onItemClick only updates selectedDesign, and onAcceptClick reads it together with the
 * uiStateText values to build the layer config. selectedDesign is the one field onDetached leaves
 * set, so a design picked earlier is still picked when the panel is attached again.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AssetList;
import com.renratro.android.obfuscated.BaseFontSource;
import com.renratro.android.obfuscated.PreviewFontSource;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.TextStickerConfig;
import com.renratro.android.obfuscated.TextStyleConfig;
import com.renratro.android.obfuscated.TextStyleRegistrar;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The text design tool ("imgly_tool_text_design"): a field to type a text in and the text
 * designs (text styles with a font and colours, TextStyleRegistrar), each shown in its font.
 * Accept adds a text layer in the picked design, selects it and opens its options, as the text
 * tool does. An empty text adds nothing.
 */
public class TextDesignToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<BaseFontSource> {
    public static final String TOOL_ID = "imgly_tool_text_design";
    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_text_design;

    /**
     * Fetched once in the constructor and shared by attach, click and accept, so each step sees
     * the same state models.
     */
    public final UiStateText uiStateText;
    public final AssetConfig assetConfig;
    public final LayerListSettings layerListSettings;

    /**
     * Set only between onAttached and onDetached; onAcceptClick does nothing while it is null.
     */
    @Nullable
    public EditText textInput;
    @Nullable
    public HorizontalListView designListView;
    @Nullable
    public DataSourceListAdapter designAdapter;
    /**
     * The design the text will take: the one picked, at first the last one used or the first.
     */
    @Nullable
    public TextStyleConfig selectedDesign;

    @Keep
    public TextDesignToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        uiStateText = stateHandler.getStateModel(UiStateText.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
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
        // LayerListSettings is the only history model listed here, and it is the one model the
        // accept step changes.
        return new Class[]{LayerListSettings.class};
    }

    @Override
    public void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);
        EditText input = panelView.findViewById(R.id.imgly_text_input);
        textInput = input;
        // Only IME_ACTION_DONE triggers accept; returning true consumes that action, and other
        // actions return false so they keep their default handling.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onAcceptClick();
                return true;
            }
            return false;
        });

        // The registered designs, in the registrar's order, each as an item drawn in its font.
        AssetList<TextStyleConfig> styles = assetConfig.getAssetList(TextStyleConfig.class);
        ArrayList<BaseFontSource> designs = new ArrayList<>();
        BaseFontSource selectedItem = null;
        // Ids missing from the asset list are skipped, so the list can be shorter than DESIGN_IDS.
        // A design kept from an earlier attach takes priority; otherwise the first design equal to
        // TextStyleConfig.currentStyle is used.
        for (String id : TextStyleRegistrar.DESIGN_IDS) {
            TextStyleConfig design = styles.findById(id);
            if (design == null) {
                continue;
            }
            BaseFontSource item = new PreviewFontSource(id, design.getFontName());
            designs.add(item);
            if (selectedDesign == null && design.equals(TextStyleConfig.currentStyle)) {
                selectedDesign = design;
            }
            // This check runs after the one above, so a design chosen in this same pass also gets
            // its item highlighted.
            if (design.equals(selectedDesign)) {
                selectedItem = item;
            }
        }
        // Example: there are three ids, the second is missing, and none matches. The list then
        // holds two items and the first is selected. With no designs at all, the selection stays
        // null.
        if (selectedItem == null && !designs.isEmpty()) {
            selectedItem = designs.get(0);
            selectedDesign = selectedItem.resolveAsset(styles);
        }

        designListView = panelView.findViewById(R.id.imgly_option_list);
        designAdapter = new DataSourceListAdapter();
        designAdapter.setData(designs);
        designAdapter.setSelection(selectedItem);
        designAdapter.setOnItemClickListener(this);
        designListView.setAdapter(designAdapter);

        panelView.findViewById(R.id.imgly_text_accept).setOnClickListener(v -> onAcceptClick());
        panelView.findViewById(R.id.imgly_text_cancel).setOnClickListener(v -> onCancelClick());

        // Focus goes to the field first, so the implicit keyboard request has a view to attach to.
        input.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDetached() {
        // The keyboard is hidden with the field's window token before the references are cleared,
        // because the token cannot be read from a null field.
        EditText input = textInput;
        if (input != null) {
            InputMethodManager keyboard = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
            input.setOnEditorActionListener(null);
        }
        if (designAdapter != null) {
            designAdapter.setOnItemClickListener(null);
        }
        textInput = null;
        designListView = null;
        designAdapter = null;
    }

    /**
     * A design was picked: the text will take it.
     */
    @Override
    public void onItemClick(BaseFontSource item) {
        // The item is resolved against the current asset list. If it does not resolve, both the
        // picked design and the highlight stay unchanged.
        TextStyleConfig design = item.resolveAsset(assetConfig.getAssetList(TextStyleConfig.class));
        if (design != null) {
            selectedDesign = design;
            if (designAdapter != null) {
                designAdapter.setSelection(item);
            }
        }
    }

    /**
     * Accept: the typed text becomes a selected text layer in the picked design, and its options
     * open in place of this tool. An empty text acts as cancel.
     */
    public void onAcceptClick() {
        EditText input = textInput;
        if (input == null) {
            return;
        }
        String text = input.getText().toString();
        // Text made only of spaces, such as "   ", counts as empty. Otherwise the untrimmed text
        // is used, so "  Hi " keeps its spaces.
        if (text.trim().isEmpty()) {
            onCancelClick();
            return;
        }
        // The font is looked up by the id from uiStateText.Q(). The P, S and R values fill the
        // rest of the config, and a picked design then replaces its style.
        TextStyleConfig font = assetConfig.getAssetList(TextStyleConfig.class).findById(uiStateText.Q());
        TextStickerConfig config = new TextStickerConfig(text, uiStateText.P(), font, uiStateText.S(), uiStateText.R());
        if (selectedDesign != null) {
            config.setStyle(selectedDesign);
        }
        // The layer is added and selected before openToolForLayer runs, so the menu opens the tool
        // for this new layer.
        layerListSettings.addAndSelectLayer(getStateHandler().j(TextLayerSettings.class, config));
        getStateHandler().getStateModel(UiStateMenu.class).openToolForLayer(layerListSettings);
    }

    /**
     * Cancel: the tool closes without a change; as the only tool, the editor closes.
     */
    public void onCancelClick() {
        UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
        // At the root there is no tool to go back to, so cancel closes the editor instead of
        // popping the tool.
        if (menuState.isAtRoot()) {
            menuState.onCloseClicked();
        } else {
            menuState.onCancelClicked();
        }
    }
}
