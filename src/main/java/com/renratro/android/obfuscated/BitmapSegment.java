/*
 * Draws one bitmap into the bounds rectangle and uses scale as the canvas alpha. setData stores
 * the bitmap, a copy of the bounds and the scale, then clears p under the object lock. The next g
 * call rebuilds a BitmapInfo around a non-opaque BitmapTexture that covers the whole bitmap.
 * Drawing happens only when m is set and prepareTexture succeeds.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.hw.photomovie.segment.c;
import com.hw.photomovie.util.ScaleType;

public class BitmapSegment extends c implements Cloneable {
    public Bitmap bitmap;
    public float scale;
    public RectF bounds;

    @Override
    public BitmapSegment clone() {
        BitmapSegment segment = new BitmapSegment();
        // Goes through setData rather than super.clone, so the copy gets its own bounds rectangle
        // and a null p, and builds its own texture on its first draw.
        segment.setData(this.bitmap, this.bounds, this.scale);
        return segment;
    }

    public void setData(Bitmap bitmap, RectF bounds, float scale) {
        this.bitmap = bitmap;
        this.bounds = new RectF(bounds);
        this.scale = scale;
        synchronized (this) {
            this.p = null;
        }
    }

    @Override
    public void o() {
        this.n();
    }

    @Override
    public void g(RenderContext canvas, float progress) {
        // Builds the texture info for the current bitmap on first use.
        BitmapInfo info;
        synchronized (this) {
            if (this.p == null && this.bitmap != null && this.bounds != null) {
                BitmapTexture texture = new BitmapTexture(this.bitmap);
                texture.setOpaque(false);
                this.p = new BitmapInfo();
                this.p.srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                this.p.srcShownRect.set(this.p.srcRect);
                this.p.scaleType = ScaleType.FIT_XY;
                this.p.texture = texture;
                this.n();
            }
            // Read inside the lock so that a concurrent setData cannot swap p partway through the
            // draw.
            info = this.p;
        }
        if (!this.m) {
            return;
        }
        if (info != null && info.prepareTexture(canvas)) {
            canvas.save();
            canvas.setAlpha(this.scale);
            canvas.drawTexture(info.texture, info.srcShownRect, this.bounds);
            canvas.restore();
        }
    }
}
