/*
 * Draws a segment's texture into a crop rectangle fitted to the output size, optionally over a
 * solid fillColor background. Whenever n() or x() runs, updateDisplayRect recomputes sourceRect
 * from the sizes of p.c and g. g() later paints the background and then the texture at scale 1.
 */
package com.renratro.android.obfuscated;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.hw.photomovie.segment.c;
import com.hw.photomovie.util.ScaleType;

public class ScaledSegment extends c {
    public Matrix scaleMatrix = new Matrix();
    public RectF sourceRect = new RectF();
    public RectF targetRect = new RectF();
    public int fillColor;

    public ScaledSegment(int duration) {
        super(duration);
        this.q = ScaleType.FIT_CENTER;
    }

    public ScaledSegment setFillColor(int color) {
        this.fillColor = color;
        return this;
    }

    @Override
    public void n() {
        super.n();
        updateDisplayRect();
    }

    @Override
    public void p() {
        super.p();
    }

    @Override
    public void x(int i, int i2, int i3, int i4) {
        super.x(i, i2, i3, i4);
        updateDisplayRect();
    }

    @Override
    public void g(RenderContext renderContext, float f) {
        // Nothing is drawn while m is false.
        if (!this.m) {
            return;
        }
        drawBackground(renderContext);
        drawScaled(renderContext, 1.0f);
    }

    public final void updateDisplayRect() {
        // When g has zero width or height the previous sourceRect is kept rather than computing a
        // crop against an empty area.
        if (this.p == null || this.g.width() == 0.0f || this.g.height() == 0.0f) {
            return;
        }
        int intrinsicWidth = (int) this.p.c.width();
        int intrinsicHeight = (int) this.p.c.height();
        CropUtils.computeCropRectF(this.sourceRect, intrinsicWidth, intrinsicHeight, (int) this.g.width(), (int) this.g.height());
    }

    public void drawBackground(RenderContext canvas) {
        // A fillColor of 0, which is also the default, means no background is drawn.
        if (this.fillColor != 0) {
            canvas.fillRect(0.0f, 0.0f, this.g.width(), this.g.height(), this.fillColor);
        }
    }

    public void drawScaled(RenderContext canvas, float scale) {
        if (this.p == null || !this.p.c(canvas)) {
            return;
        }
        // Any other scale grows or shrinks sourceRect about its center into targetRect. For
        // example, 0,0,100,100 at 1.2 becomes -10,-10,110,110.
        if (scale != 1.0f) {
            this.scaleMatrix.setScale(scale, scale, this.sourceRect.centerX(), this.sourceRect.centerY());
            this.scaleMatrix.mapRect(this.targetRect, this.sourceRect);
            canvas.drawTexture(this.p.a_4, this.p.c, this.targetRect);
            return;
        }
        canvas.drawTexture(this.p.a_4, this.p.c, this.sourceRect);
    }
}
