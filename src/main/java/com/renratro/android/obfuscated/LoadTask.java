/*
 * Pool job that decodes the bitmap for an ImageLoadTask, stores it and the resulting state, and
 * posts the listener callback to the main thread.
 */
package com.renratro.android.obfuscated;

public class LoadTask implements Runnable {

    public final ImageLoadTask imageLoadTask;
    public final LoadableImage.Listener listener;

    public LoadTask(final ImageLoadTask imageLoadTask, final LoadableImage.Listener listener) {
        this.imageLoadTask = imageLoadTask;
        this.listener = listener;
    }

    @Override
    public void run() {
        // State 3 marks the decode as in progress while this thread works.
        imageLoadTask.state = 3;
        imageLoadTask.bitmap = imageLoadTask.decodeSource(imageLoadTask.getPath());
        if (imageLoadTask.bitmap != null) {
            if (imageLoadTask.loadMode == 2) {
                imageLoadTask.state = 2;
            } else if (imageLoadTask.loadMode == 4) {
                imageLoadTask.state = 4;
            }
            if (listener != null) {
                imageLoadTask.mainHandler.post(new NotifySuccess(this));
            }
        } else {
            // A null bitmap returns the state to -1, so a later load submits a fresh decode.
            imageLoadTask.state = -1;
            if (listener != null) {
                imageLoadTask.mainHandler.post(new NotifyFailure(this));
            }
        }
    }
}
