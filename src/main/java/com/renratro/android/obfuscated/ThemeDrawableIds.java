/*
 * Holds drawable resource ids as int constants. Four get fixed numeric values in the static
 * initializer, and four are taken from the generated R.drawable class.
 */
package com.renratro.android.obfuscated;

/**
 * Raw resource ids.
 */
public final class ThemeDrawableIds {
    public static final int drawableOne;
    public static final int drawableTwo;
    public static final int drawableThree;
    public static final int drawableFour;
    // Camera screen (CameraPreviewActivity, ShutterButton, ExpandToggleButton)
    public static final int switchCameraIcon = R.drawable.imgly_camera_switch_icon;
    public static final int flashIcon = R.drawable.imgly_camera_flash_icon;
    public static final int imgly_camera_shutter_button_anim = R.drawable.imgly_camera_shutter_button_anim;
    public static final int imgly_icon_arrow_44dp = R.drawable.imgly_icon_arrow_44dp;
    static {
        // These literal values are used as given and do not follow any renumbering of the
        // generated R ids.
        drawableOne = 2131231143;
        drawableTwo = 2131231187;
        drawableThree = 2131231189;
        drawableFour = 2131231339;
    }
}
