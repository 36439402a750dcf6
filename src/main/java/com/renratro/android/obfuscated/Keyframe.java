/*
 * Holds one animation keyframe segment: start and end values, the frames where it begins and ends,
 * and optional interpolators. The start and end frames are turned into progress fractions of the
 * composition and cached on first access. Float and int forms of the values are cached the same
 * way, each guarded by a sentinel that means not yet computed. Without a composition the keyframe
 * spans the whole 0 to 1 range, which is how the single-value constructor builds static values.
 */
package com.renratro.android.obfuscated;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

public class Keyframe<T> {
    @Nullable
    public final KeyframeContext composition;

    public final float startFrame;

    /**
     * May be null, in which case the segment ends at progress 1; unlike startFrame it can be
     * reassigned.
     */
    @Nullable
    public Float endFrame;

    @Nullable
    public final Interpolator interpolator;

    /**
     * Per-axis interpolators; a keyframe with none of the three interpolators counts as static.
     */
    @Nullable
    public final Interpolator xInterpolator;

    @Nullable
    public final Interpolator yInterpolator;

    @Nullable
    public final T startValue;

    /**
     * Sentinel meaning the cached float has not been read yet; getEndValueFloat replaces it on the
     * first call.
     */
    public float endValueFloat = -3987645.8F;

    /**
     * Float.MIN_VALUE marks the value as not yet computed; it is the smallest positive float, not
     * a negative number.
     */
    public float endProgress = Float.MIN_VALUE;

    public float startValueFloat = -3987645.8F;

    public float startProgress = Float.MIN_VALUE;

    public PointF pathStartPoint = null;

    public PointF pathEndPoint = null;

    public Keyframe(KeyframeContext composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(KeyframeContext composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Static keyframe: equal start and end values and no composition, so progress always spans 0
     * to 1 and containsProgress is true for every value below 1 but false at exactly 1.
     */
    public Keyframe(T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public Keyframe(KeyframeContext composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * The range is half-open: the start is included and the end excluded, e.g. start 0.25 and end
     * 0.5 contain 0.25 but not 0.5.
     */
    public boolean containsProgress(@FloatRange(from = 0.0D, to = 1.0D) float progress) {
        return (progress >= getStartProgress() && progress < getEndProgress());
    }

    public float getEndProgress() {
        if (this.composition == null)
            return 1.0F;
        if (this.endProgress == Float.MIN_VALUE) {
            if (this.endFrame == null) {
                this.endProgress = 1.0F;
            } else {
                // Example: a 100-frame composition starting at frame 0, with startFrame 20 and
                // endFrame 50, gives start progress 0.2 and end progress 0.2 + 30/100 = 0.5.
                this.endProgress = getStartProgress() + (this.endFrame.floatValue() - this.startFrame) / this.composition.getDurationFrames();
            }
        }
        return this.endProgress;
    }

    @Nullable
    public T endValue;

    /**
     * Requires endValue to be a non-null Float, since the cast and unboxing happen on the first
     * call.
     */
    public float getEndValueFloat() {
        if (this.endValueFloat == -3987645.8F)
            this.endValueFloat = ((Float)this.endValue).floatValue();
        return this.endValueFloat;
    }

    public int endValueInt = 784923401;

    /**
     * Requires endValue to be a non-null Integer; if the real value equals the sentinel, it is
     * re-read on every call and yields the same result.
     */
    public int getEndValueInt() {
        if (this.endValueInt == 784923401)
            this.endValueInt = ((Integer)this.endValue).intValue();
        return this.endValueInt;
    }

    /**
     * Cached after the first call; getEndProgress adds the segment length to it, so both are
     * measured from the composition's start frame.
     */
    public float getStartProgress() {
        if (this.composition == null)
            return 0.0F;
        if (this.startProgress == Float.MIN_VALUE)
            this.startProgress = (this.startFrame - this.composition.getStartFrame()) / this.composition.getDurationFrames();
        return this.startProgress;
    }

    public int startValueInt = 784923401;

    public float getStartValueFloat() {
        if (this.startValueFloat == -3987645.8F)
            this.startValueFloat = ((Float)this.startValue).floatValue();
        return this.startValueFloat;
    }

    public int getStartValueInt() {
        if (this.startValueInt == 784923401)
            this.startValueInt = ((Integer)this.startValue).intValue();
        return this.startValueInt;
    }

    public boolean isStatic() {
        return (this.interpolator == null && this.xInterpolator == null && this.yInterpolator == null);
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
