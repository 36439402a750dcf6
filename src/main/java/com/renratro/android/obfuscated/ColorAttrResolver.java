package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * Resolves colours that a theme gives by attribute, as {@link ThemeColors} (the tooltip's name).
 */
public final class ColorAttrResolver {
    private ColorAttrResolver() {
    }

    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr, @Nullable Resources.Theme theme) {
        return ThemeColors.resolveColor(context, attr, theme);
    }
}
