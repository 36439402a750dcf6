/*
 * Packs two objects, in order, into a list through ArrayUtils.asList.
 */
package com.renratro.android.obfuscated;

import java.util.List;

public final class ObjectLists {
    public static List listOf(Object first, Object second) {
        return ArrayUtils.asList(new Object[]{first, second});
    }
}
