package com.renratro.android.obfuscated;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * Converts between positions and sizes relative to an image and absolute pixels of the canvas
 * the image is drawn on. A relative position is 0..1 of the image's width and height; a relative
 * size or distance is a share of the image's shorter side. The image covers the given rectangle
 * of the canvas (it may reach beyond the canvas, e.g. when the canvas holds a crop of it).
 */
public class RelativeContext {
    private final double left;
    private final double top;
    private final double width;
    private final double height;
    /**
     * The length a relative size of 1 stands for: the shorter side of the image.
     */
    private final double reference;

    /**
     * An image drawn over the given rectangle of the canvas.
     */
    public RelativeContext(@NonNull RectF imageRect) {
        this(imageRect.left, imageRect.top, imageRect.width(), imageRect.height());
    }

    /**
     * An image of the given size drawn at the canvas origin.
     */
    public RelativeContext(double width, double height) {
        this(0, 0, width, height);
    }

    public RelativeContext(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.reference = Math.min(width, height);
    }

    public double toAbsoluteX(double relativeX) {
        return left + relativeX * width;
    }

    public double toAbsoluteY(double relativeY) {
        return top + relativeY * height;
    }

    /**
     * Turns the relative point (x, y) into canvas pixels, in place, and returns it.
     */
    @NonNull
    public float[] toAbsolute(@NonNull float[] point) {
        point[0] = (float) toAbsoluteX(point[0]);
        point[1] = (float) toAbsoluteY(point[1]);
        return point;
    }

    /**
     * Turns the canvas point (x, y) into a point relative to the image, in place, and returns it.
     */
    @NonNull
    public float[] toRelative(@NonNull float[] point) {
        point[0] = (float) toCanvasX(point[0]);
        point[1] = (float) toCanvasY(point[1]);
        return point;
    }

    /**
     * The relative x of a canvas x: the coordinate a brush stamp is placed by (BrushDrawer maps it
     * back with toAbsoluteX).
     */
    public double toCanvasX(float absoluteX) {
        return (absoluteX - left) / width;
    }

    /**
     * The relative y of a canvas y, see toCanvasX.
     */
    public double toCanvasY(float absoluteY) {
        return (absoluteY - top) / height;
    }

    public double toAbsoluteSize(double relativeSize) {
        return relativeSize * reference;
    }

    public double toRelativeSize(double absoluteSize) {
        return absoluteSize / reference;
    }

    /**
     * A distance along a stroke, on the same scale as sizes.
     */
    public double toAbsoluteDistance(double relativeDistance) {
        return toAbsoluteSize(relativeDistance);
    }

    public double toRelativeDistance(double absoluteDistance) {
        return toRelativeSize(absoluteDistance);
    }

    /**
     * Same as toRelativeSize (BrushToolPanel sizes its preview with it).
     */
    public double relativeSizeOf(double absoluteSize) {
        return toRelativeSize(absoluteSize);
    }

    /**
     * Contexts are equal when they map the same way (BrushStroke keeps its path for an equal one).
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RelativeContext)) return false;
        RelativeContext that = (RelativeContext) other;
        return left == that.left && top == that.top && width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(left);
        result = 31 * result + Double.hashCode(top);
        result = 31 * result + Double.hashCode(width);
        result = 31 * result + Double.hashCode(height);
        return result;
    }
}
