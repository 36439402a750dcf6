package com.renratro.android.obfuscated;

public final class ResourceIdHolderAlt {
    /**
     * Compile-time constant, inlined into callers, so changing it needs recompiling them.
     */
    public static final int id = 2131558595;
}
