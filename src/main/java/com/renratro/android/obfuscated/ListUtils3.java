/*
 * Wraps one object in a single-element array and converts it with ArrayUtils.toList.
 */
package com.renratro.android.obfuscated;

import java.util.List;

public final class ListUtils3 {

    public static List wrapInList(Object obj) {
        return ArrayUtils.toList(new Object[]{obj});
    }
}
