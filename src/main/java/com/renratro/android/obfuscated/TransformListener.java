package com.renratro.android.obfuscated;

/**
 * Told when the camera's frames change rotation or size.
 */
public interface TransformListener {
    void onTransform(int rotation, int width, int height);
}
