/*
 * Holds four public static final int constants for other code to read.
 */
package com.renratro.android.obfuscated;

public final class ResourceIds5 {
    public static final int firstResourceId = 2131952491;
    public static final int secondResourceId = 2131952492;
    public static final int thirdResourceId = 2131952493;
    public static final int fourthResourceId = 2131952644;
}
