package com.renratro.android.obfuscated;

import android.graphics.RectF;

/**
 * A rectangle on the editor stage, in the coordinates the display shows; touch points are tested
 * against it with contains(x, y).
 */
public class BoundsRect extends RectF {
}
