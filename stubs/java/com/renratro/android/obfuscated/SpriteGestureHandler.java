// GL renderer stand-in (no GL under Robolectric): the snapping of a text sprite to the
// stage centre lines, padding and rotation steps while it is dragged, and the guides it draws.
// The guides are drawn on the GL stage, which is not there; the stand-in snaps nothing: every
// value comes back as given, no snap offset exists and no guide is drawn.
package com.renratro.android.obfuscated;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TransformedVector;

public class SpriteGestureHandler {

    public SpriteGestureHandler(float snapDistance, float paddingTop, float paddingLeft, float paddingRight,
                                float paddingBottom, boolean snapToVerticalCenter, boolean snapToHorizontalCenter,
                                @NonNull float[] rotationSteps, @NonNull StateHandler stateHandler) {
    }

    public float resolveStartX(float x, @NonNull MultiRect stage, @NonNull MultiRect sprite) {
        return x;
    }

    public float resolveStartY(float y, @NonNull MultiRect stage, @NonNull MultiRect sprite) {
        return y;
    }

    public float resolveStartRotation(float rotation, float distance) {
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

    public void resetSnap() {
    }

    public boolean hasSnapOffset() {
        return false;
    }

    public float getSnapOffsetX() {
        return 0f;
    }

    public float getSnapOffsetY() {
        return 0f;
    }

    public void drawGuides(@NonNull Canvas canvas, @NonNull TransformedVector vector, @NonNull MultiRect bounds,
                           @NonNull MultiRect rotatedBounds, @NonNull MultiRect stage) {
    }
}
