/*
 * Holds four int constants, each assigned once in the static initializer when the class loads.
 */
package com.renratro.android.obfuscated;

/**
 * Resource ids.
 */
public final class ResourceIds4 {
    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;
    public static final int fourthResId;

    static {
        firstResId = 2131099799;
        secondResId = 2131099825;
        thirdResId = 2131099877;
        fourthResId = 2131099878;
    }
}
