package com.renratro.android.obfuscated;

import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * Receives the geometry of the shown photo: the size of the stage it is drawn on and the crop
 * rectangle within it.
 */
public interface PhotoTransformation {
    void setSize(int width, int height);

    void setCropRect(@NonNull Rect cropRect);
}
