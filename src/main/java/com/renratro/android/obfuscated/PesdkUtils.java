/*
 * Static facade whose every method forwards directly to PesdkRuntime, with no state or checks of
 * its own. The feature check, the enabled check and enableEditor pass the constant f.PESDK as
 * their first argument, so all three address the same target; the other methods pass their
 * arguments through unchanged.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import ly.img.android.Feature;
import ly.img.android.f;

public class PesdkUtils {

	public static Bitmap cropBitmap(Bitmap source, RectF cropRect, float scaleX, float scaleY) {
        return PesdkRuntime.cropBitmap(source, cropRect, scaleX, scaleY);
    }

    public static Context getContext() {
        return PesdkRuntime.getContext();
    }

    public static Resources getResources() {
        return PesdkRuntime.getResources();
    }

    public static Object getSetting(String key) {
        return PesdkRuntime.getSetting(key);
    }

    public static boolean isFeatureEnabled(Feature feature) {
        return PesdkRuntime.isFeatureEnabled(f.PESDK, feature);
    }

    public static boolean isEditorEnabled() {
        return PesdkRuntime.isEnabled(f.PESDK);
    }

    public static void applyConfig(String config) {
        PesdkRuntime.applyConfig(config);
    }

    public static void enableEditor() {
        PesdkRuntime.enable(f.PESDK);
    }

}
