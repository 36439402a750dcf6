package com.renratro.android.obfuscated;

public final class ResourceIds3 {
    /**
     * Fixed resource id; the value must match the generated resource table.
     */
    public static final int resId = 2131558598;
}
