/*
 * Holds a trim path's name, hidden flag, trim type and three Float keyframe animations (start,
 * end, offset). The constructor hands each animation to the layer and subscribes itself to all
 * three. Any change in any of them is then forwarded to every listener registered through
 * addListener, in the order they were added.
 */
package com.renratro.android.obfuscated;

import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public class ShapeTrimPathContent implements GraphNode, BaseKeyframeAnimation.AnimationListener {

    public final String name;
    public final boolean hidden;
    public final com.airbnb.lottie.model.content.ShapeTrimPath.Type trimType;
    public final BaseKeyframeAnimation<?, Float> start;
    public final BaseKeyframeAnimation<?, Float> end;
    public final BaseKeyframeAnimation<?, Float> offset;

    public ShapeTrimPathContent(BaseLayer layer, ShapeTrimPath path) {
        name = path.c();
        hidden = path.g();
        trimType = path.f();
        start = path.e().a();
        end = path.b().a();
        offset = path.d().a();
        layer.i(start);
        layer.i(end);
        layer.i(offset);
        start.addUpdateListener(this);
        end.addUpdateListener(this);
        offset.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        // The size is re-read on each pass, so a listener added during this loop is also called.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public void setContents(List<GraphNode> changedNodes, List<GraphNode> oldNodes) {
        // Do nothing
    }

    public void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }

    public BaseKeyframeAnimation<?, Float> getEnd() {
        return end;
    }

    public BaseKeyframeAnimation<?, Float> getOffset() {
        return offset;
    }

    public BaseKeyframeAnimation<?, Float> getStart() {
        return start;
    }

    public com.airbnb.lottie.model.content.ShapeTrimPath.Type getType() {
        return trimType;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor subscribes to the animations, even though it is declared last.
     */
    public final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();
}
