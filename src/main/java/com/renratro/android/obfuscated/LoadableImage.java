package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

/**
 * An image addressed by a path or URL that is decoded in the background. state: 0 new, 3 decoding,
 * 2 or 4 decoded (by loadMode), -1 failed.
 */
public abstract class LoadableImage {
    public final String path;
    public int loadMode;
    public int state;
    public Bitmap bitmap;

    public LoadableImage(String path, int loadMode) {
        this.path = path;
        this.loadMode = loadMode;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public abstract void load(int loadMode, Listener listener);

    /**
     * Told on the main thread how a load went.
     */
    public interface Listener {
        void onDecoded(LoadableImage image);

        void onLoaded(LoadableImage image, Bitmap bitmap);

        void onFailed(LoadableImage image, Exception error);
    }
}
