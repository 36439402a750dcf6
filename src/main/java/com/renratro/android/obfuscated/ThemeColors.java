package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * Resolves colours that a theme gives by attribute.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    /**
     * The colour the theme (the context's when null) gives the attribute; 0 (transparent) when
     * the theme has none.
     */
    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr, @Nullable Resources.Theme theme) {
        TypedValue value = new TypedValue();
        if (!(theme != null ? theme : context.getTheme()).resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }
}
