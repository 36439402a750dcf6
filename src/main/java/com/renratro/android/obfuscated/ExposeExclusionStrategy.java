/*
 * Tells Gson to skip a field only when it carries @Expose with deserialize set to false; fields
 * without @Expose, and every class, are kept.
 */
package com.renratro.android.obfuscated;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

public class ExposeExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {

        Expose expose = f.getAnnotation(Expose.class);
        if (expose != null && !expose.deserialize()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
