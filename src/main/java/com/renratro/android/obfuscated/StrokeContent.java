/*
 * Draws a Lottie stroke: the constructor passes the stroke's paint cap, join and further
 * ShapeStroke values to BaseStrokeContent and keeps its name and hidden flag. It also takes an
 * animation from the stroke, calls its a() with this object and passes it to layer.i(). draw puts
 * that animation's current value into the paint as the color, adds any color-filter animation's
 * value, then defers to the base class.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;

public class StrokeContent extends BaseStrokeContent {

    public final BaseLayer layer;
    public final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;

    @Nullable
    public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
    public final String name;
    public final boolean hidden;

    public StrokeContent(final LottieDrawable lottieDrawable, BaseLayer layer, ShapeStroke stroke) {
        super(lottieDrawable, layer, stroke.b().toPaintCap(),
                stroke.e().toPaintJoin(), stroke.g(), stroke.i(),
                stroke.j(), stroke.f(), stroke.d());
        this.layer = layer;
        name = stroke.h();
        hidden = stroke.k();

        opacityAnimation = stroke.c().a();
        opacityAnimation.a(this);
        layer.i(opacityAnimation);
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // A hidden stroke returns before touching the paint, so nothing is drawn.
        if (hidden) {
            return;
        }
        // The cast requires the stroke's animation to be a ColorKeyframeAnimation; any other type
        // throws ClassCastException on the first draw.
        i.setColor(((ColorKeyframeAnimation) opacityAnimation).p());
        if (colorFilterAnimation != null) {
            i.setColorFilter(colorFilterAnimation.h());
        }
        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        super.addValueCallback(property, callback);
        // Properties are matched by reference against LottieProperty constants, after the base
        // class has handled the callback.
        if (property == LottieProperty.b) {
            opacityAnimation.n((LottieValueCallback<Integer>) callback);
        } else if (property == LottieProperty.K) {
            // The old color-filter animation is passed to layer.G before it is replaced; a null
            // callback leaves the field null, so draw stops setting a filter.
            if (colorFilterAnimation != null) {
                layer.G(colorFilterAnimation);
            }
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new ValueCallbackKeyframeAnimation(callback);
                colorFilterAnimation.a(this);
                layer.i(colorFilterAnimation);
            }
        }
    }
}
