/*
 * Three int constants, set once in a static initializer, that other code reads by these names.
 */
package com.renratro.android.obfuscated;

public final class DrawableResourceIds {
    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;

    static {
        firstResId = 2131231194;
        secondResId = 2131231204;
        thirdResId = 2131231336;
    }
}
