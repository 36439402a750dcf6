package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Draws regions of an image source onto a canvas.
 */
public class TileRenderer {
    public ImageSourceConfig source;

    /**
     * Creates a renderer for the given image source configuration.
     */
    public TileRenderer(ImageSourceConfig source) {
        this.source = source;
    }

    /**
     * Loads a subregion of the image, combined with the overlay source when one is used.
     *
     * @param region      The region to be decoded in original image.
     * @param destination The target rectangle passed to the image sources.
     * @return the decoded bitmap, or a fallback bitmap if nothing could be decoded.
     */
    @WorkerThread
    public static Bitmap decodeRegion(ImageSourceConfig source,
                                      @NonNull Rect region,
                                      @NonNull RectF destination) {
        ImageSource imageSource = source.getImageSource();
        ImageSource overlaySource = source.getOverlaySource();
        Bitmap scaled = null;
        // An empty source skips decoding and yields the fallback bitmap.
        if (!source.isEmpty()) {
            scaled = imageSource.getBitmap(region, destination);
            // The overlay is decoded only when the base bitmap exists. If the overlay fails, the
            // base is returned alone.
            if (source.hasOverlay() && scaled != null) {
                Bitmap overlayBitmap = overlaySource.getBitmap(region, destination);
                if (overlayBitmap != null) {
                    scaled = BitmapCombiner.combine(scaled, overlayBitmap);
                }
            }
        }
        // Ensures the result is never null.
        if (scaled == null) {
            scaled = Placeholders.FALLBACK_BITMAP;
        }
        return scaled;
    }

    /**
     * Draw a tile of the image.
     *
     * @param canvas a canvas to draw the tile on.
     * @param region      The region of the source to be drawn.
     * @param destination The region on the canvas to draw the tile within.
     * @param alpha       Not applied by this renderer.
     * @param p           A {@link Paint} to pass to {@link Canvas#drawBitmap(Bitmap, Rect, android.graphics.RectF, Paint)} or null to use the default.
     */
    public void draw(Canvas canvas, Rect region, RectF destination, @FloatRange(from = 0.0, fromInclusive = false, to = 1.0) float alpha, Paint p) {
        // Default paint turns on bitmap filtering for scaled drawing and leaves anti-aliasing off.
        Paint paint = p;
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(false);
            paint.setFilterBitmap(true);
        }
        // The outer save and restore hand the canvas back unchanged. The two translations cancel
        // each other, so the bitmap is drawn in the canvas's original coordinates.
        canvas.save();
        canvas.translate(region.left, region.top);
        RectF rect = new RectF(region);
        // Decoding is skipped when the region and the destination do not overlap.
        if (RectF.intersects(rect, destination)) {
            canvas.save();
            canvas.translate(-region.left, -region.top);
            // A null source rectangle scales the whole decoded bitmap into the destination.
            canvas.drawBitmap(decodeRegion(source, region, destination), null, destination, paint);
            canvas.restore();
        }
        canvas.restore();
    }

}
