package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.Feature;
import ly.img.android.f;

/**
 * Process-wide state of the editor: the application context, which editor runtimes are enabled
 * (a feature is usable only while its runtime is), and settings applied from a config.
 */
public class PesdkRuntime {
    @Nullable
    private static volatile Context context;
    private static final Set<f> enabled = Collections.synchronizedSet(EnumSet.noneOf(f.class));
    private static final Map<String, Object> settings = new ConcurrentHashMap<>();

    /**
     * Keeps the application context of the given one; the editor's StateHandler sets it.
     */
    public static void setContext(@NonNull Context newContext) {
        Context app = newContext.getApplicationContext();
        context = app != null ? app : newContext;
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static void enable(@NonNull f runtime) {
        enabled.add(runtime);
    }

    public static boolean isEnabled(@NonNull f runtime) {
        return enabled.contains(runtime);
    }

    /**
     * A feature is enabled while its runtime is enabled and the runtime covers it.
     */
    public static boolean isFeatureEnabled(@NonNull f runtime, @NonNull Feature feature) {
        return isEnabled(runtime) && runtime.covers(feature);
    }

    /**
     * Applies a config given as a JSON object: each top-level entry becomes a setting, replacing
     * one of the same key. A config that is not a JSON object changes nothing.
     */
    public static void applyConfig(String config) {
        try {
            JSONObject json = new JSONObject(config);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                settings.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static Object getSetting(String key) {
        return settings.get(key);
    }

    /**
     * Cuts the crop rect (in source pixels, clipped to the bitmap) out of the source and scales it
     * to width x height; a width or height of 0 or less keeps the cut's own size. The source
     * itself is returned when nothing changes.
     */
    public static Bitmap cropBitmap(Bitmap source, RectF cropRect, float width, float height) {
        Rect cut = new Rect();
        cropRect.roundOut(cut);
        if (!cut.intersect(0, 0, source.getWidth(), source.getHeight())) {
            cut.set(0, 0, source.getWidth(), source.getHeight());
        }
        int targetWidth = width > 0 ? Math.round(width) : cut.width();
        int targetHeight = height > 0 ? Math.round(height) : cut.height();
        boolean whole = cut.left == 0 && cut.top == 0
                && cut.width() == source.getWidth() && cut.height() == source.getHeight();
        Bitmap result = whole ? source : Bitmap.createBitmap(source, cut.left, cut.top, cut.width(), cut.height());
        if (targetWidth != result.getWidth() || targetHeight != result.getHeight()) {
            result = Bitmap.createScaledBitmap(result, targetWidth, targetHeight, true);
        }
        return result;
    }
}
