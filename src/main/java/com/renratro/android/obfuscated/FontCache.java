/*
 * Caches typefaces in a static map shared by all callers, keyed by the resource id as a decimal
 * string. On a miss the font is loaded with ResourcesCompat.getFont and stored; a null result is
 * stored too, so a later call misses again and reloads it. Any exception returns null and stores
 * nothing.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;

public class FontCache {
    public static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface loadFont(@FontRes int resId, Context context) {
        Typeface typeface = typefaceCache.get(String.valueOf(resId));
        if (typeface == null) {
            try {
                typeface = ResourcesCompat.getFont(context, resId);
                typefaceCache.put(String.valueOf(resId), typeface);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }
}
