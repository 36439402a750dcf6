package com.renratro.android.obfuscated;

import java.util.List;

public final class ListUtils {
    /**
     * Builds the list from a fresh one-element array holding the argument.
     */
    public static List listOf(Object o) {
        return ArrayUtils.asList(new Object[]{o});
    }
}
