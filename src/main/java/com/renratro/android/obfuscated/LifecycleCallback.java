package com.renratro.android.obfuscated;

/**
 * A handle that follows a screen's start and stop.
 */
public interface LifecycleCallback {
    void onStart();

    void onStop();
}
