/*
 * Wraps one object in a single-element list through ArrayUtils.asList.
 */
package com.renratro.android.obfuscated;

import java.util.List;

public final class ObjectLists2 {

    public static List wrapInList(Object obj) {
        return ArrayUtils.asList(new Object[]{obj});
    }

}
