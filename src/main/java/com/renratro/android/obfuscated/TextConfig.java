package com.renratro.android.obfuscated;

import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * What a text layer draws: the text, its alignment, typeface and colours (TextGlLayer renders
 * from it).
 */
public interface TextConfig {
    @NonNull
    String getText();

    @NonNull
    Paint.Align getAlign();

    @NonNull
    Typeface getTypeface();

    @ColorInt
    int getTextColor();

    @ColorInt
    int getBackgroundColor();
}
