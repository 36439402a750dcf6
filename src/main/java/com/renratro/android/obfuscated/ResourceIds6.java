/*
 * Final holder of one static int constant, LABEL_RES_ID.
 */
package com.renratro.android.obfuscated;

public final class ResourceIds6 {

    // resource id
    public static final int LABEL_RES_ID = 2131952488;
}
