/*
 * Holds one public integer constant, RES_7F0D00C2, fixed at compile time.
 */
package com.renratro.android.obfuscated;

public final class ResourceIdsSecondary {
    public static final int RES_7F0D00C2 = 2131558594;
}
