/*
 * Mutable width and height pair with getters and setters that store any value as given, negatives
 * included.
 */
package com.renratro.android.obfuscated;

public class Dimensions implements Sized2 {
    public int width;
    public int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
