package com.renratro.android.obfuscated;

/**
 * Has no state; calling initialize has no effect at all.
 */
public final class AppInit
{

    // Intentionally does nothing.
    public static void initialize()
    {
    }

}
