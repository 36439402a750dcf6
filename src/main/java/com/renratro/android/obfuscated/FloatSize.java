/*
 * Mutable float width and height pair that defaults to 1 by 1 when built without arguments.
 * toString joins the two with an x, so a 2 by 3 size prints as 2.0x3.0.
 */
package com.renratro.android.obfuscated;

/**
 * A simple holder for a width and a height.
 */
public class FloatSize {
    public float width;
    public float height;

    public FloatSize() {
        this(1, 1);
    }

    public FloatSize(float width, float height) {
        this.width = width;
        this.height = height;
    }


    public boolean hasSize(float newWidth, float newHeight) {
        // Exact float comparison with no tolerance.
        return this.width == newWidth && this.height == newHeight;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return getWidth() + "x" + getHeight();
    }
}
