/*
 * Wraps one object in a one-element array and builds a raw list from it with ListFactory.
 */
package com.renratro.android.obfuscated;

import java.util.List;

public final class SingleItemLists {
    public static List singletonList(Object obj) {
        return ListFactory.fromArray(new Object[]{obj});
    }
}
