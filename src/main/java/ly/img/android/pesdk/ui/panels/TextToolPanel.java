package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.TextStickerConfig;
import com.renratro.android.obfuscated.TextStyleConfig;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;

/**
 * The text tool ("imgly_tool_text"): a field to type a text in. Opened from the main menu it
 * writes a new text: accept adds a text layer (in the font, alignment and colours of the text
 * tool's state), selects it and opens its options. Opened over the text options (edit, double
 * tap) it edits the selected text. An empty text adds nothing and leaves the edited text as it was.
 */
public class TextToolPanel extends AbstractToolPanel {
    public static final String TOOL_ID = "imgly_tool_text";
    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_text;

    public final UiStateText uiStateText;
    public final AssetConfig assetConfig;
    public final LayerListSettings layerListSettings;

    @Nullable
    public EditText textInput;
    /**
     * The text being edited; null while the tool writes a new text. Set when the tool is first
     * shown.
     */
    @Nullable
    private TextLayerSettings editedLayer;
    private boolean modeKnown = false;

    @Keep
    public TextToolPanel(@NonNull StateHandler stateHandler) {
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
        return new Class[]{LayerListSettings.class};
    }

    /**
     * Above the main menu the tool's steps are level 1; above the text options, level 2.
     */
    @Override
    public int getHistoryLevel() {
        return getEditedLayer() != null ? 2 : 1;
    }

    /**
     * The selected text when the tool was opened over the text options, else null. Decided the
     * first time it is asked (when the tool is shown), while the tool is in the stack.
     */
    @Nullable
    public TextLayerSettings getEditedLayer() {
        if (!modeKnown) {
            modeKnown = true;
            UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
            UiStateMenu.StackEntry below = menuState.findEntryByPanel(this);
            AbsLayerSettings selected = layerListSettings.getSelectedLayer();
            if (below != null && below.getToolPanel() instanceof TextOptionToolPanel && selected instanceof TextLayerSettings) {
                editedLayer = (TextLayerSettings) selected;
            }
        }
        return editedLayer;
    }

    @Override
    public void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);
        EditText input = panelView.findViewById(R.id.imgly_text_input);
        textInput = input;
        TextLayerSettings layer = getEditedLayer();
        if (layer != null) {
            input.setText(layer.getStickerConfig().getText());
            input.setSelection(input.length());
        }
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onAcceptClick();
                return true;
            }
            return false;
        });
        input.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }

        panelView.findViewById(R.id.imgly_text_accept).setOnClickListener(v -> onAcceptClick());
        panelView.findViewById(R.id.imgly_text_cancel).setOnClickListener(v -> onCancelClick());
    }

    @Override
    public void onDetached() {
        EditText input = textInput;
        if (input != null) {
            InputMethodManager keyboard = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
            input.setOnEditorActionListener(null);
        }
        textInput = null;
    }

    /**
     * Accept: an edited text takes the typed text and the tool closes; a new text becomes a
     * selected text layer whose options open in place of this tool. An empty text acts as cancel.
     */
    public void onAcceptClick() {
        EditText input = textInput;
        if (input == null) {
            return;
        }
        String text = input.getText().toString();
        UiStateMenu menuState = getStateHandler().getStateModel(UiStateMenu.class);
        if (text.trim().isEmpty()) {
            onCancelClick();
            return;
        }
        TextLayerSettings layer = getEditedLayer();
        if (layer != null) {
            layer.getStickerConfig().setText(text);
            layer.notifyStickerConfigChanged();
            menuState.onAcceptClicked();
        } else {
            layerListSettings.addAndSelectLayer(getStateHandler().j(TextLayerSettings.class, newConfig(text)));
            menuState.openToolForLayer(layerListSettings);
        }
    }

    /**
     * Cancel: the tool closes without a change; as the only tool, the editor closes.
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
     * A new text in the font, alignment and colours the text tool last used (the defaults of
     * UiConfigText at first).
     */
    @NonNull
    private TextStickerConfig newConfig(@NonNull String text) {
        TextStyleConfig font = assetConfig.getAssetList(TextStyleConfig.class).findById(uiStateText.Q());
        return new TextStickerConfig(text, uiStateText.P(), font, uiStateText.S(), uiStateText.R());
    }
}
