package com.renratro.android.obfuscated;

/**
 * Labels of the main menu's toggle options (background removal; mute, also used by play/pause).
 */
public final class ToggleOptionIds {
    public static final int removeBackgroundTitleId = R.string.editor_option_remove_background;
    public static final int muteTitleId = R.string.editor_option_mute;

    private ToggleOptionIds() {
    }
}
