package com.renratro.android.obfuscated;

import android.graphics.ColorMatrix;

/**
 * Builds the colour matrices of the adjustment tool. Each value is an adjustment as stored in
 * ColorAdjustmentSettings: 0 leaves the colours unchanged, -1 and 1 are the ends of the slider.
 * Offsets are in the 0..255 channel units of android.graphics.ColorMatrix.
 */
public final class ColorMatrixFactory {

    private ColorMatrixFactory() {
    }

    /**
     * Exposure in stops: every channel is multiplied by 2^exposure, so 1 doubles the light.
     */
    public static ColorMatrix createExposureMatrix(float exposure) {
        float gain = (float) Math.pow(2, exposure);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(gain, gain, gain, 1f);
        return matrix;
    }

    /**
     * -1 turns the image grey, 1 doubles the saturation.
     */
    public static ColorMatrix createSaturationMatrix(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(Math.max(0f, 1f + saturation));
        return matrix;
    }

    /**
     * Stretches the channels around mid grey (127.5): -1 flattens everything to grey, 1 doubles
     * the distance from grey.
     */
    public static ColorMatrix createContrastMatrix(float contrast) {
        float scale = Math.max(0f, 1f + contrast);
        float offset = 127.5f * (1f - scale);
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0
        });
    }

    /**
     * Adds the brightness to every channel: 1 adds full white, -1 takes it all away.
     */
    public static ColorMatrix createBrightnessMatrix(float brightness) {
        float offset = 255f * brightness;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0
        });
    }
}
