/*
 * Wraps a PointF keyframe, copying its values, interpolators and frame range, and builds a Path
 * between its start and end points.
 */
package com.renratro.android.obfuscated;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.Nullable;

public class KeyframePath extends Keyframe<PointF> {
    public final Keyframe<PointF> source;
    @Nullable
    public Path path;

    public KeyframePath(KeyframeContext compositionContext, Keyframe<PointF> keyframe) {
        super(compositionContext, keyframe.startValue, keyframe.endValue, keyframe.interpolator,
                keyframe.xInterpolator, keyframe.yInterpolator, keyframe.startFrame,
                keyframe.endFrame);

        this.source = keyframe;
        updatePath();
    }

    /**
     * Builds the path only when both points exist and differ. For start (1,1) and end (1,1),
     * noPath is true and path keeps its previous value, which is null on first build. The curve
     * also takes the source's o and p fields.
     */
    public void updatePath() {
        boolean noPath = endValue != null && startValue != null &&
                startValue.equals(endValue.x, endValue.y);

        if (startValue != null && endValue != null && !noPath) {
            path = BezierPathUtils.createPath(startValue, endValue,
                    source.o, source.p);
        }
    }

    @Nullable
    public Path getPath() {
        return path;
    }
}
