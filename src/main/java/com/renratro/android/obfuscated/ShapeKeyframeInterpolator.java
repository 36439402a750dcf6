/*
 * Turns a keyframe's start and end shapes into a Path at a given progress. It interpolates into
 * one reused ShapeData, passes the result through the optional transforms, and converts it with
 * MiscUtils.toPath. The same ShapeData and Path objects are reused on every call, so each call to
 * interpolate replaces the Path that the previous call returned.
 */
package com.renratro.android.obfuscated;

import android.graphics.Path;

import androidx.annotation.Nullable;

import java.util.List;

public class ShapeKeyframeInterpolator extends BaseKeyframeAnimation<ShapeData, Path> {

    public final ShapeData reusableShape = new ShapeData();
    public final Path outputPath = new Path();
    @Nullable
    public List<Transformer> transforms;

    public ShapeKeyframeInterpolator(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    public Path interpolate(Keyframe<ShapeData> keyframe, float progress) {
        ShapeData start = keyframe.startValue;
        ShapeData end = keyframe.endValue;
        reusableShape.interpolate(start, end, progress);
        ShapeData outputShape = reusableShape;

        if (transforms != null) {
            // Transforms run from the last list entry to the first, each taking the previous one's
            // output; with [a, b], b is applied before a.
            for (int i = transforms.size() - 1; i >= 0; i--) {
                outputShape = transforms.get(i).transform(outputShape);
            }
        }

        MiscUtils.toPath(outputShape, outputPath);
        return outputPath;
    }

    public void setTransforms(@Nullable List<Transformer> transforms) {
        this.transforms = transforms;
    }
}
