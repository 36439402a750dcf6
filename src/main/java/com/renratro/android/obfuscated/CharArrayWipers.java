package com.renratro.android.obfuscated;

/**
 * Memberless final class; creating one does nothing beyond allocation.
 */
public final class CharArrayWipers {
}
