package com.renratro.android.obfuscated;

/**
 * What an {@link ErrorDialog} shows; unset texts leave that part out. A dialog without a listener
 * has one button (buttonText); with a listener it has confirm (rightButtonText) and cancel
 * (leftButtonText).
 */
public class DialogContent {
    public int iconResId;
    public String title;
    public CharSequence message;
    public String buttonText;
    public String rightButtonText;
    public String leftButtonText;
}
