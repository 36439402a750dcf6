package com.renratro.android.obfuscated;

/**
 * Holds only public int constants; there is nothing else here.
 */
public final class ResourceIdsPrimary {
    public static final int RES_7F030003 = 2130903043;
    public static final int RES_7F03000E = 2130903054;
    public static final int RES_7F03000F = 2130903055;
    /**
     * The render operations of an export, in order (GlGround).
     */
    public static final int secondId = R.array.imgly_export_operations;
}
