package com.renratro.android.obfuscated;

/**
 * Checked casts for preference defaults.
 */
public final class TypeCaster {

    /**
     * Null stays null; a value of another type throws ClassCastException.
     */
    public static <T> T cast(Object value, Class<T> type) {
        return type.cast(value);
    }
}
