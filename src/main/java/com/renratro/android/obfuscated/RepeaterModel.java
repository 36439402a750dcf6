/*
 * Holds a name, animated position and size values, and reversed and hidden flags, all final and
 * read back through plain getters. toContent builds an EllipseContent from the drawable, the layer
 * and this model, which supplies that content's settings.
 */
package com.renratro.android.obfuscated;

import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

public class RepeaterModel implements ContentModel {

    public final String name;
    public final AnimatableValue<PointF, PointF> position;
    public final AnimatableSizeValue size;
    public final boolean reversed;
    public final boolean hidden;

    public RepeaterModel(String name, AnimatableValue<PointF, PointF> position, AnimatableSizeValue size,
            boolean reversed, boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.reversed = reversed;
        this.hidden = hidden;
    }

    /**
     * A new EllipseContent is created on each call; nothing is cached on the model.
     */
    @Override
    public GraphNode toContent(LottieDrawable drawable, BaseLayer layer) {
        return new EllipseContent(drawable, layer, this);
    }

    public String getName() {
        return name;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatableSizeValue getSize() {
        return size;
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean isHidden() {
        return hidden;
    }
}
