/*
 * Animates a Path from ShapeData keyframes by giving its base class a ShapeKeyframeInterpolator
 * built over the inherited keyframes.
 */
package com.renratro.android.obfuscated;

import android.graphics.Path;

import java.util.List;

public class PathKeyframeAnimation extends BaseKeyframeAnimation<ShapeData, Path> {
    public PathKeyframeAnimation(List<Keyframe<ShapeData>> list) {
        super(list);
    }

    @Override
    public ShapeKeyframeInterpolator createInterpolator() {
        return new ShapeKeyframeInterpolator(keyframes);
    }
}
