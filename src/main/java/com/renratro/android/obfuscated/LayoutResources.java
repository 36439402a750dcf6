package com.renratro.android.obfuscated;

/**
 * Layout ids of the editor: the editor screen and the confirm/error popup.
 */
public final class LayoutResources {
    public static final int editorActivity = R.layout.editor_activity;
    public static final int popupView = R.layout.editor_popup;

    private LayoutResources() {
    }
}
