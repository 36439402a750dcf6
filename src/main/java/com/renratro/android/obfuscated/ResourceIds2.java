/*
 * Holds one compile-time int constant named layoutResourceId.
 */
package com.renratro.android.obfuscated;

public final class ResourceIds2 {
    public static final int layoutResourceId = 2131558610;
}
