/*
 * Reads a boolean resource by id from the context's Resources.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

public class ResourceUtils {
    public static boolean getBooleanResource(Context context, int key) {
        return context.getResources().getBoolean(key);
    }
}
