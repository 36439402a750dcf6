package com.renratro.android.mediabackup.vault;

import android.content.Context;

import com.renratro.android.home.settings.device.DeviceSetting;

import org.json.JSONObject;

/**
 * Per-variant settings taken from the app config. Only keys present in the config (at the top
 * level or under the environment's name) are stored.
 */
public enum AppVariantConfig {
    ATT;

    public void setConfig(Context context, JSONObject json, String environment) {
        JSONObject config = json.optJSONObject(environment);
        if (config == null) {
            config = json;
        }
        String segmentKey = config.optString("SEGMENT_KEY", null);
        if (segmentKey != null && !segmentKey.isEmpty()) {
            DeviceSetting.SegmentKey.setValue(context, segmentKey);
        }
        String iterableKey = config.optString("ITERABLE_KEY", null);
        if (iterableKey != null && !iterableKey.isEmpty()) {
            DeviceSetting.IterableKey.setValue(context, iterableKey);
        }
    }
}
