/*
 * Puts a single object into a one-element array and returns ArrayUtils.asList of it.
 */
package com.renratro.android.obfuscated;

import java.util.List;

public final class ObjectListHelper {
    public static List toList(Object obj) {
        return ArrayUtils.asList(new Object[]{obj});
    }
}
