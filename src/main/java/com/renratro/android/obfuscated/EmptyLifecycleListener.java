package com.renratro.android.obfuscated;

/**
 * Implements LifecycleCallbacks with empty onStart, onStop and onDestroy, ignoring every event.
 */
public class EmptyLifecycleListener implements LifecycleCallbacks {
    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
