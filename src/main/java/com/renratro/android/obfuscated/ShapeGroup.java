/*
 * Groups the child contents of a Lottie shape group and applies the group's optional transform
 * when drawing, measuring bounds and building paths. The first constructor converts each child
 * model with toContent and uses the first AnimatableTransform as the transform. The second
 * constructor then lets each ModifierContent attach to the children. Children are walked from last
 * to first. childMatrix, path and the scratch rectangles are reused, so each call overwrites what
 * the previous one left in them.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public class ShapeGroup implements DrawableContent, PathContent, BaseKeyframeAnimation.AnimationListener, KeyPathResolver
{
    public final Paint paint;
    /**
     * Scratch bounds for the offscreen layer in draw; endPoint is the per-child scratch used by
     * getBounds.
     */
    public final RectF count;
    public final Matrix childMatrix;
    public final Path path;
    public final RectF endPoint;
    public final String name;
    public final List<GraphNode> setInfo;
    /**
     * Set from isHidden by the first constructor; when true, draw paints nothing and getPath
     * returns an empty path.
     */
    public final boolean getCount;
    /**
     * Animation built from the group's transform, or null when the group has none.
     */
    @Nullable
    public TransformAnimation rotation;
    @Nullable
    public List<PathContent> attributeName;
    public final LottieDrawable mWebsiteManager;

    public ShapeGroup(final LottieDrawable lottieDrawable, final BaseLayer baseLayer, final ShapeGroupModel shapeGroup) {
        this(lottieDrawable, baseLayer, shapeGroup.getName(), shapeGroup.isHidden(), resolve(lottieDrawable, baseLayer, shapeGroup.getShapes()), setupInjectedMethod(shapeGroup.getShapes()));
    }
    
    public ShapeGroup(final LottieDrawable mWebsiteManager, final BaseLayer layer, final String name, final boolean getCount, final List<GraphNode> setInfo, @Nullable final AnimatableTransform rotation) {
        paint = new ShapePaint();
        count = new RectF();
        childMatrix = new Matrix();
        path = new Path();
        endPoint = new RectF();
        this.name = name;
        this.mWebsiteManager = mWebsiteManager;
        this.getCount = getCount;
        this.setInfo = setInfo;
        if (rotation != null) {
            this.rotation = rotation.createAnimation();
            this.rotation.addAnimationsToLayer(layer);
            this.rotation.addListener(this);
        }
        // Modifiers are collected last to first and then attached walking that list backwards,
        // which restores the original child order. Each one gets an iterator positioned after the
        // last child. For example, children [A, M1, B, M2] attach M1 and then M2.
        final List<ModifierContent> list = new ArrayList<ModifierContent>();
        for (int i = setInfo.size() - 1; i >= 0; --i) {
            final GraphNode clickedObject = setInfo.get(i);
            if (clickedObject instanceof ModifierContent) {
                list.add((ModifierContent)clickedObject);
            }
        }
        for (int j = list.size() - 1; j >= 0; --j) {
            ((ModifierContent) list.get(j)).attach(setInfo.listIterator(setInfo.size()));
        }
    }
    
    public static List<GraphNode> resolve(final LottieDrawable lottieDrawable, final BaseLayer layer, final List<ContentModel> list) {
        // Models whose toContent returns null are dropped, so indices here need not match the
        // model list.
        final ArrayList<GraphNode> list2 = new ArrayList<GraphNode>(list.size());
        for (int i = 0; i < list.size(); ++i) {
            final GraphNode content = list.get(i).toContent(lottieDrawable, layer);
            if (content != null) {
                list2.add(content);
            }
        }
        return list2;
    }
    
    /**
     * Returns the first AnimatableTransform among the models, or null; any later ones are ignored.
     */
    @Nullable
    public static AnimatableTransform setupInjectedMethod(final List<ContentModel> list) {
        for (int i = 0; i < list.size(); ++i) {
            final ContentModel contentModel = list.get(i);
            if (contentModel instanceof AnimatableTransform) {
                return (AnimatableTransform)contentModel;
            }
        }
        return null;
    }
    
    @Override
    public void invalidate() {
        mWebsiteManager.invalidateSelf();
    }
    
    @Override
    public void appendContents(final List<GraphNode> list, final List<GraphNode> list2) {
        // Children go last to first. Child i receives the running list and a view of children
        // 0..i-1, and is then appended to that list. With three children, c2 gets [c0, c1] and c1
        // gets [c0].
        final ArrayList<GraphNode> list3 = new ArrayList<GraphNode>(list.size() + setInfo.size());
        list3.addAll(list);
        for (int i = setInfo.size() - 1; i >= 0; --i) {
            final GraphNode content = setInfo.get(i);
            content.appendContents(list3, setInfo.subList(0, i));
            list3.add(content);
        }
    }
    
    @Override
    public void resolveKeyPath(final KeyPath keyPath, final int n, final List<KeyPath> list, final KeyPath keyPath2) {
        // A group named "__container" matches at any depth and adds no key of its own, so its
        // children resolve against the caller's path.
        if (keyPath.matches(getName(), n) || "__container".equals(getName())) {
            KeyPath keyPath3 = keyPath2;
            if (!"__container".equals(getName())) {
                keyPath3 = keyPath2.addKey(getName());
                if (keyPath.fullyResolvesTo(getName(), n)) {
                    list.add(keyPath3.resolve(this));
                }
            }
            if (keyPath.propagateKeyPath(getName(), n)) {
                final int n2 = n + keyPath.incrementDepthBy(getName(), n);
                for (int i = 0; i < setInfo.size(); ++i) {
                    final GraphNode content = setInfo.get(i);
                    if (content instanceof KeyPathResolver) {
                        ((KeyPathResolver)content).resolveKeyPath(keyPath, n2, list, keyPath3);
                    }
                }
            }
        }
    }
    
    @Override
    public <T> void addValueCallback(final T t, @Nullable final LottieValueCallback<T> lottieValueCallback) {
        // Only the transform accepts callbacks; without a transform the call is ignored.
        if (rotation != null) {
            rotation.setValueCallback(t, lottieValueCallback);
        }
    }
    
    @Override
    public void getBounds(final RectF rectF, final Matrix matrix, final boolean b) {
        childMatrix.set(matrix);
        if (rotation != null) {
            childMatrix.preConcat(rotation.getMatrix());
        }
        // endPoint is cleared once, then each drawable child writes into it before it is unioned
        // into rectF; this method only grows rectF.
        endPoint.set(0.0f, 0.0f, 0.0f, 0.0f);
        for (int i = setInfo.size() - 1; i >= 0; --i) {
            final GraphNode content = setInfo.get(i);
            if (content instanceof DrawableContent) {
                ((DrawableContent)content).getBounds(endPoint, childMatrix, b);
                rectF.union(endPoint);
            }
        }
    }
    
    @Override
    public void draw(final Canvas canvas, final Matrix matrix, final int n) {
        if (getCount) {
            return;
        }
        childMatrix.set(matrix);
        int n2 = n;
        if (rotation != null) {
            childMatrix.preConcat(rotation.getMatrix());
            final BaseKeyframeAnimation<Integer, Integer> opacity = rotation.getOpacity();
            int opacity2;
            if (opacity == null) {
                opacity2 = 100;
            }
            else {
                opacity2 = (int)opacity.getValue();
            }
            // Scales the incoming alpha by the opacity percent, with a missing opacity counting as
            // 100, and the /255 and *255 cancel out. For example, opacity 50 and n = 255 give
            // 127.5, which truncates to 127.
            n2 = (int)(opacity2 / 100.0f * n / 255.0f * 255.0f);
        }
        // An offscreen layer is used only when Z() is true, at least two children draw, and the
        // alpha is below full.
        final boolean z = mWebsiteManager.Z() && hasMultipleDrawableChildren() && n2 != 255;
        if (z) {
            count.set(0.0f, 0.0f, 0.0f, 0.0f);
            // getBounds sets childMatrix back to the same matrix-times-transform value, so the
            // loop below still uses the right matrix.
            getBounds(count, matrix, true);
            paint.setAlpha(n2);
            BezierPathUtils.saveLayer(canvas, count, paint);
        }
        int n3 = n2;
        if (z) {
            // Inside the layer the children draw at full alpha, and the group alpha n2 rides on
            // the paint passed to saveLayer.
            n3 = 255;
        }
        for (int i = setInfo.size() - 1; i >= 0; --i) {
            final GraphNode content = setInfo.get(i);
            if (content instanceof DrawableContent) {
                ((DrawableContent)content).draw(canvas, childMatrix, n3);
            }
        }
        if (z) {
            canvas.restore();
        }
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public Path getPath() {
        // Uses the transform alone, with no parent matrix; without a transform childMatrix stays
        // at identity.
        childMatrix.reset();
        if (rotation != null) {
            childMatrix.set(rotation.getMatrix());
        }
        path.reset();
        if (getCount) {
            return path;
        }
        for (int i = setInfo.size() - 1; i >= 0; --i) {
            final GraphNode content = setInfo.get(i);
            if (content instanceof PathContent) {
                path.addPath(((PathContent)content).getPath(), childMatrix);
            }
        }
        // The same path object is returned each time and is overwritten by the next call.
        return path;
    }
    
    public List<PathContent> getPaths() {
        // Built once from the children in their original order and reused after that.
        if (attributeName == null) {
            attributeName = (List<PathContent>)new ArrayList();
            for (int i = 0; i < setInfo.size(); ++i) {
                final GraphNode content = setInfo.get(i);
                if (content instanceof PathContent) {
                    attributeName.add((PathContent)content);
                }
            }
        }
        return attributeName;
    }
    
    public Matrix getTransformMatrix() {
        if (rotation != null) {
            return rotation.getMatrix();
        }
        // Without a transform this returns the shared childMatrix reset to identity, which later
        // draw, getBounds or getPath calls overwrite.
        childMatrix.reset();
        return childMatrix;
    }
    
    public final boolean hasMultipleDrawableChildren() {
        // Counts DrawableContent children and returns as soon as it finds a second one; for
        // children [D, X, D], where only D draws, it returns true at index 2.
        int i = 0;
        int n = 0;
        while (i < setInfo.size()) {
            int n2 = n;
            if (setInfo.get(i) instanceof DrawableContent) {
                n2 = n + 1;
                if (n2 >= 2) {
                    return true;
                }
            }
            ++i;
            n = n2;
        }
        return false;
    }
}
