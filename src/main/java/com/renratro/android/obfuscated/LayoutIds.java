package com.renratro.android.obfuscated;

public final class LayoutIds {
    /**
     * Fixed resource id; the value must match the generated resource table.
     */
    public static final int layoutResId = 2130969641;
}
