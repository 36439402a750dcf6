package com.renratro.android.obfuscated;

/**
 * Final and memberless; it holds no state and exposes no methods.
 */
public final class AspectRatioSpec {
}
