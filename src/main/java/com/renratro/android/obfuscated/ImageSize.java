package com.renratro.android.obfuscated;

/**
 * The size of an image in pixels (the loaded source's size). ZERO stands for "not known yet".
 */
public class ImageSize {
    public static final ImageSize ZERO = new ImageSize(0, 0);

    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The width (ColorLut reads a LUT's texture size through it). */
    public int getA() {
        return width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Whether a side is 0, as before the source was read.
     */
    public boolean isZero() {
        return width == 0 || height == 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ImageSize && ((ImageSize) other).width == width && ((ImageSize) other).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return "ImageSize{" + width + "x" + height + "}";
    }
}
