package com.renratro.android.obfuscated;

/**
 * Final with an empty body; there is nothing here to configure or call.
 */
public final class NoOpCallbacks {
}
