/*
 * Runnable that reports a failed decode to the LoadTask's listener, with null as the second
 * argument.
 */
package com.renratro.android.obfuscated;

public class NotifyFailure implements Runnable {

    public final LoadTask loadTask;

    public NotifyFailure(final LoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        loadTask.listener.onFailed(loadTask.imageLoadTask, null);
    }
}
