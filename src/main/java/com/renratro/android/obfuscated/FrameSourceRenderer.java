package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.FrameLayoutMode;
import ly.img.android.pesdk.backend.frame.FrameTileMode;

/**
 * Draws a frame made of parts (FrameLayoutConfig) on a canvas: each side is a band as thick as
 * the frame's width (relative to the shorter side of the framed region) along the inner edge of
 * the region; its start and end images are square corners at the ends of the band, and its middle
 * image fills the rest, stretched or repeated. Which bands run the whole edge follows the layout
 * mode.
 */
public class FrameSourceRenderer {
    @NonNull
    private final FrameConfig frameSource;
    /**
     * The part images decoded for the current draw call.
     */
    private final Map<ImageSource, Bitmap> decoded = new HashMap<>();

    public FrameSourceRenderer(@NonNull FrameConfig frameSource) {
        this.frameSource = frameSource;
    }

    /**
     * Draws the frame around drawRegion; only the parts that reach chunkRect are drawn (both are
     * in the canvas' coordinates).
     *
     * @param opacity the frame's opacity, applied on top of the paint's
     */
    @WorkerThread
    public void draw(@NonNull Canvas canvas, @NonNull Rect drawRegion, @NonNull RectF chunkRect,
                     @FloatRange(from = 0.0, to = 1.0) float opacity, @Nullable Paint paint) {
        FrameLayoutConfig layout = frameSource.getLayoutConfig();
        float thickness = frameSource.getDrawScale() * Math.min(drawRegion.width(), drawRegion.height());
        if (layout == null || thickness <= 0f) {
            return;
        }
        Paint framePaint = paint != null ? new Paint(paint) : new Paint(Paint.FILTER_BITMAP_FLAG);
        framePaint.setAlpha(Math.round(framePaint.getAlpha() * Math.max(0f, Math.min(1f, opacity))));

        RectF region = new RectF(drawRegion);
        boolean sidesRunFullHeight = layout.layoutMode == FrameLayoutMode.HorizontalInside;
        float sideTop = sidesRunFullHeight ? region.top : region.top + thickness;
        float sideBottom = sidesRunFullHeight ? region.bottom : region.bottom - thickness;
        float bandLeft = sidesRunFullHeight ? region.left + thickness : region.left;
        float bandRight = sidesRunFullHeight ? region.right - thickness : region.right;

        try {
            drawSide(canvas, layout.top, true, bandLeft, bandRight, region.top, thickness, chunkRect, framePaint);
            drawSide(canvas, layout.bottom, true, bandLeft, bandRight, region.bottom - thickness, thickness, chunkRect, framePaint);
            drawSide(canvas, layout.left, false, sideTop, sideBottom, region.left, thickness, chunkRect, framePaint);
            drawSide(canvas, layout.right, false, sideTop, sideBottom, region.right - thickness, thickness, chunkRect, framePaint);
        } finally {
            decoded.clear();
        }
    }

    /**
     * One side: along its axis from start to end, across it from crossStart by thickness.
     */
    private void drawSide(Canvas canvas, FramePartGroup group, boolean horizontal, float start, float end,
                          float crossStart, float thickness, RectF chunkRect, Paint paint) {
        float midStart = start;
        float midEnd = end;
        if (group.start != null) {
            drawPart(canvas, group.start, band(horizontal, start, start + thickness, crossStart, thickness), chunkRect, paint);
            midStart += thickness;
        }
        if (group.end != null) {
            drawPart(canvas, group.end, band(horizontal, end - thickness, end, crossStart, thickness), chunkRect, paint);
            midEnd -= thickness;
        }
        float length = midEnd - midStart;
        if (length <= 0f) {
            return;
        }
        int tiles = 1;
        if (group.midTileMode == FrameTileMode.Repeat) {
            Bitmap mid = bitmapOf(group.mid);
            // A tile keeps the image's proportions at the band's thickness.
            float imageLength = horizontal ? mid.getWidth() : mid.getHeight();
            float imageThickness = horizontal ? mid.getHeight() : mid.getWidth();
            float tileLength = thickness * imageLength / imageThickness;
            tiles = Math.max(1, Math.round(length / tileLength));
        }
        float tileLength = length / tiles;
        for (int i = 0; i < tiles; i++) {
            float from = midStart + i * tileLength;
            drawPart(canvas, group.mid, band(horizontal, from, from + tileLength, crossStart, thickness), chunkRect, paint);
        }
    }

    private static RectF band(boolean horizontal, float from, float to, float crossStart, float thickness) {
        return horizontal
                ? new RectF(from, crossStart, to, crossStart + thickness)
                : new RectF(crossStart, from, crossStart + thickness, to);
    }

    private void drawPart(Canvas canvas, ImageSource image, RectF target, RectF chunkRect, Paint paint) {
        if (RectF.intersects(target, chunkRect)) {
            canvas.drawBitmap(bitmapOf(image), null, target, paint);
        }
    }

    private Bitmap bitmapOf(ImageSource image) {
        Bitmap bitmap = decoded.get(image);
        if (bitmap == null) {
            bitmap = image.getBitmap();
            if (bitmap == null) {
                bitmap = Placeholders.FALLBACK_BITMAP;
            }
            decoded.put(image, bitmap);
        }
        return bitmap;
    }
}
