// GL renderer stand-in (no GL under Robolectric): the snapping of an image sticker to the
// stage centre lines and rotation steps while it is dragged, and the snap lines it draws on the GL
// stage, which is not there. The stand-in snaps nothing: every value comes back as given, nothing
// has snapped (offsets 0) and no line is drawn.
package com.renratro.android.obfuscated;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TransformedVector;

public class StickerSnapHelper {

    public StickerSnapHelper(float threshold, float moveSnapY, float moveSnapX, float scaleSnap, float rotationSnap,
                             boolean enableSnapY, boolean enableSnapX, @NonNull float[] angleSteps,
                             @NonNull StateHandler stateHandler) {
    }

    public float snapStartX(float x, @NonNull MultiRect stage, @NonNull MultiRect sprite) {
        return x;
    }

    public float snapStartY(float y, @NonNull MultiRect stage, @NonNull MultiRect sprite) {
        return y;
    }

    public float snapStartRotation(float rotation, float distance) {
        return rotation;
    }

    public float snapX(float x, @NonNull MultiRect stage, @NonNull MultiRect sprite) {
        return x;
    }

    public float snapY(float y, @NonNull MultiRect stage, @NonNull MultiRect sprite) {
        return y;
    }

    public float snapRotation(float rotation, float distance, boolean fine) {
        return rotation;
    }

    public void reset() {
    }

    public boolean hasSnapped() {
        return false;
    }

    public float snapOffsetX() {
        return 0f;
    }

    public float snapOffsetY() {
        return 0f;
    }

    public void drawSnapLines(@NonNull Canvas canvas, @NonNull TransformedVector vector, @NonNull MultiRect bounds,
                              @NonNull MultiRect rotatedBounds, @NonNull MultiRect stage) {
    }
}
