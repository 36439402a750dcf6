/*
 * Small array helpers, where isEmpty treats a null array as empty.
 */
package com.renratro.android.obfuscated;

import java.util.Arrays;
import java.util.List;

/**
 * Array helpers.
 */
public final class ArrayUtils {

    public static boolean isEmpty(char[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Returns a fixed-size list backed by the array, so writes through the list reach the array.
     */
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
