package com.renratro.android.obfuscated;

/**
 * Progress of a long task (export or loading) as a fraction 0..1, read from any thread.
 */
public class ProgressTracker {
    private volatile float progress = 0f;
    private long lastStep = 0;

    public ProgressTracker() {
    }

    public float getProgress() {
        return progress;
    }

    public synchronized void reset() {
        progress = 0f;
        lastStep = 0;
    }

    /**
     * Records that step of max units are done. The stored progress only moves once it has
     * advanced by at least ripple units since it last moved, or when the task is complete, so
     * fine-grained callers don't change it on every unit. A max of 0 or less counts as done.
     */
    public synchronized void update(int step, long max, long ripple) {
        if (max <= 0) {
            progress = 1f;
            lastStep = step;
            return;
        }
        if (step >= max || step < lastStep || step - lastStep >= ripple) {
            lastStep = step;
            progress = Math.max(0f, Math.min(1f, step / (float) max));
        }
    }
}
