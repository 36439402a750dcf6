package com.renratro.android.obfuscated;

/**
 * View ids of the editor screen: the root view of the editor layout, on which popups are shown, and
 * the parts of the popups.
 */
public final class IdResources {
    public static final int editorRoot = R.id.editor_root;
    public static final int popupTitle = R.id.editor_popup_title;
    public static final int popupMessage = R.id.editor_popup_message;
    public static final int popupConfirm = R.id.editor_popup_confirm;
    public static final int popupCancel = R.id.editor_popup_cancel;

    private IdResources() {
    }
}
