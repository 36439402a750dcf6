/*
 * Process-wide singleton that maps view ids to arbitrary objects. put stores or replaces a value
 * by id, and get casts the stored value to the type the caller expects.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.IdRes;

import java.util.HashMap;
import java.util.Map;

public final class ViewRegistry {
    public static ViewRegistry instance;

    public final Map<Integer, Object> views = new HashMap<>();

    public static synchronized ViewRegistry getInstance() {
        if (instance == null) {
            instance = new ViewRegistry();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(@IdRes int viewId) {
        // A missing id, or one mapped to null, throws instead of returning null. A wrong type
        // shows up as a ClassCastException at the caller.
        Object value = views.get(viewId);
        if (value == null) {
            throw new IllegalArgumentException(
                    "The requested key is not available. Please make sure it has been mapped correctly.");
        }
        return (T) value;
    }

    public void put(@IdRes int viewId, Object view) {
        views.put(viewId, view);
    }
}
