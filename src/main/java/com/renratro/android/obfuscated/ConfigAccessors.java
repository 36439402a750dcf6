/*
 * Exposes integer, long, string and boolean configuration lookups as static methods, each
 * forwarding its arguments unchanged to SystemProps or SystemPropsCommon and returning that
 * result, with no checks, caching or state of its own.
 */
package com.renratro.android.obfuscated;

public final class ConfigAccessors {

    public static final int getAvailableProcessors() {
        return SystemProps.getAvailableProcessors();
    }

    public static final int getInt(String key, int defaultValue, int minimum, int maximum) {
        return SystemPropsCommon.getInt(key, defaultValue, minimum, maximum);
    }

    public static final long getLong(String key, long defaultValue, long minimum, long maximum) {
        return SystemPropsCommon.getLong(key, defaultValue, minimum, maximum);
    }

    /**
     * Unlike the other lookups this one takes no key, only the fallback value handed to
     * SystemProps.
     */
    public static final String getString(String defaultValue) {
        return SystemProps.getString(defaultValue);
    }

    public static final String getStringOrDefault(String key, String defaultValue) {
        return SystemPropsCommon.getStringOrDefault(key, defaultValue);
    }

    public static final boolean getBoolean(String key, boolean defaultValue) {
        return SystemPropsCommon.getBoolean(key, defaultValue);
    }

    /**
     * The mask and obj arguments pass through untouched; their handling lives in
     * SystemPropsCommon.getIntDefault, as it does for the long variant below.
     */
    public static int getIntDefault(String key, int defaultValue, int minimum, int maximum, int mask, Object obj) {
        return SystemPropsCommon.getIntDefault(key, defaultValue, minimum, maximum, mask, obj);
    }

    public static long getLongDefault(String key, long defaultValue, long minimum, long maximum, int mask, Object obj) {
        return SystemPropsCommon.getLongDefault(key, defaultValue, minimum, maximum, mask, obj);
    }
}
