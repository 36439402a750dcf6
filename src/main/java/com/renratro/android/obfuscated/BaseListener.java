package com.renratro.android.obfuscated;

import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * Touch and geometry listener of a layer: it gets the touches on the editor stage, says whether
 * the layer can be moved or scaled, and is told the viewport size and bounds of the photo. The
 * photo geometry of {@link PhotoTransformation} goes to the viewport size and the bounds.
 */
public interface BaseListener extends PhotoTransformation {
    /**
     * @return true if the layer consumed the touch
     */
    boolean onTouch(@NonNull TrackedTouchEvent event);

    boolean canScale();

    boolean canMove();

    boolean onTouchDown();

    boolean onTouchUp();

    void onTouchAction(@NonNull TrackedTouchEvent event);

    void setViewportSize(int viewportWidth, int viewportHeight);

    void setBounds(@NonNull Rect bounds);

    void onActivate();

    void onDeactivate();

    @Override
    default void setSize(int width, int height) {
        setViewportSize(width, height);
    }

    @Override
    default void setCropRect(@NonNull Rect cropRect) {
        setBounds(cropRect);
    }
}
