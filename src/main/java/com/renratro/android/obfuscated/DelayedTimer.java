package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A one-shot timer on the main thread that tells its callback, with the tag it was made for, when
 * the delay has passed. Starting it again while it runs starts the delay over.
 */
public class DelayedTimer<T> {

    /**
     * Told on the main thread when the delay of a timer has passed.
     */
    public interface Callback<T> {
        void onTimerFinished(T timer);
    }

    private final T tag;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private Callback<T> callback;
    private final Runnable finish = this::finish;

    public DelayedTimer(@Nullable T tag) {
        this.tag = tag;
    }

    @NonNull
    public DelayedTimer<T> setCallback(@Nullable Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * (Re)starts the timer: the callback is told delayMillis from now.
     */
    public void startDelayed(int delayMillis) {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, delayMillis);
    }

    /**
     * startDelayed under the name the camera screen uses.
     */
    public void schedule(int delayMillis) {
        startDelayed(delayMillis);
    }

    private void finish() {
        Callback<T> target = callback;
        if (target != null) {
            target.onTimerFinished(tag);
        }
    }
}
