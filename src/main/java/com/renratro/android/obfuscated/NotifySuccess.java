/*
 * Runnable that reports a successful decode. Any loadMode of 2 or more gets onDecoded, and mode 4
 * then also gets onLoaded with the bitmap.
 */
package com.renratro.android.obfuscated;

public class NotifySuccess implements Runnable {

    public final LoadTask loadTask;

    public NotifySuccess (final LoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        if (loadTask.imageLoadTask.loadMode >= 2) {
            loadTask.listener.onDecoded(loadTask.imageLoadTask);
        }
        if (loadTask.imageLoadTask.loadMode == 4) {
            loadTask.listener.onLoaded(loadTask.imageLoadTask, loadTask.imageLoadTask.bitmap);
        }
    }
}
