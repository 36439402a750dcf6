/*
 * Derives a display rect from a source rect and a scale type, and prepares a bitmap renderer on
 * demand. updateDisplayRect fills displayRect from sourceRect, cropping it through CropUtils for
 * CENTER_CROP; applyRenderState prepares the renderer only when it is not prepared yet and reports
 * whether it ended up prepared.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;
import android.graphics.RectF;

import com.hw.photomovie.util.ScaleType;

public class ScaleHelper {
    public BitmapSource renderer;
    public RectF displayRect = new RectF();
    public Rect sourceRect = new Rect();
    public ScaleType scaleType = ScaleType.CENTER_CROP;

    public boolean isReady() {
        return this.renderer != null && this.renderer.isPrepared();
    }

    public void updateDisplayRect(RectF contentRect) {
        // A null or zero-area content rect falls back to the plain source bounds, so no crop is
        // computed against a degenerate target.
        if (contentRect == null || contentRect.width() <= 0.0f || contentRect.height() <= 0.0f) {
            this.displayRect.set(this.sourceRect);
            return;
        }
        switch (this.scaleType) {
            case CENTER_CROP:
                this.displayRect.set(CropUtils.computeCropRect(null, this.sourceRect.width(), this.sourceRect.height(), contentRect.width(), contentRect.height()));
                return;
            case FIT_XY:
            case FIT_CENTER:
                this.displayRect.set(this.sourceRect);
                return;
            // Any other scale type leaves displayRect as it was.
            default:
                return;
        }
    }

    public boolean applyRenderState(RenderContext requestContext) {
        if (this.renderer == null) {
            return false;
        }
        if (this.renderer.isPrepared()) {
            return true;
        }
        // The state is read again after prepare, since preparing does not have to succeed; a false
        // result means the renderer is still unusable.
        this.renderer.prepare(requestContext);
        return this.renderer.isPrepared();
    }
}
