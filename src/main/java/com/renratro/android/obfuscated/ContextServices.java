/*
 * Thin wrappers over Context.getSystemService; getService only forwards to getSystemService, so
 * both return the same result for a name.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

/**
 * System service lookups.
 */
public final class ContextServices {

    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }

    public static Object getService(Context context, String name) {
        return getSystemService(context, name);
    }
}
