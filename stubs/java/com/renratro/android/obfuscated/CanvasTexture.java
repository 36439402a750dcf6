// GL renderer stand-in (no GL under Robolectric): a texture that is drawn into with an
// android Canvas (the sticker bitmap cache). The drawing is real: the canvas draws on a Bitmap of
// the texture's size (lockCanvas/unlockCanvas); only the upload to GL does not happen.
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.Nullable;

import ly.img.android.opengl.textures.d;

public class CanvasTexture extends d {
    @Nullable
    private Bitmap bitmap;
    @Nullable
    private Canvas canvas;

    public CanvasTexture(int width, int height) {
        setSize(width, height);
    }

    /**
     * Sets the size; the bitmap is made anew at the next lockCanvas.
     */
    public synchronized void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            bitmap = null;
        }
    }

    /**
     * @return a canvas on the texture's bitmap, or null for an empty size
     */
    @Nullable
    public synchronized Canvas lockCanvas() {
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        canvas = new Canvas(bitmap);
        return canvas;
    }

    public synchronized void unlockCanvas() {
        canvas = null;
    }

    /**
     * @return the drawn bitmap, null before the first lockCanvas
     */
    @Nullable
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean a() {
        return bitmap != null;
    }
}
