/*
 * Builds an ellipse outline as a Path for Lottie drawing and caches it until invalidated. Two
 * keyframe animations supply the size and the offset, and getPath rebuilds the outline from four
 * cubic Bezier segments only when pathValid is false, then shifts, closes and trims it. A listener
 * callback clears the flag and asks the drawable to redraw, so the next getPath call rebuilds from
 * the current animation values.
 */
package com.renratro.android.obfuscated;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.List;

public class EllipseContent
    implements PathContent, BaseKeyframeAnimation.AnimationListener, KeyPathElement
{
    /**
     * Reused across rebuilds by resetting it rather than allocating a new one, so a caller holding
     * the returned Path sees it change after a rebuild.
     */
    public final Path path = new Path();
    public final LottieDrawable drawable;
    /**
     * Built from the model's position in the constructor; its value is the offset added to the
     * finished path.
     */
    public final BaseKeyframeAnimation<?, PointF> sizeAnimation;
    /**
     * Built from the model's size in the constructor; its value gives the full width and height of
     * the ellipse.
     */
    public final BaseKeyframeAnimation<?, PointF> positionAnimation;
    /**
     * Holds the SIMULTANEOUSLY trim paths collected in setContents and is applied to each rebuilt
     * path.
     */
    public final PathTrimContents shapeModifiers = new PathTrimContents();
    public final RepeaterModel ellipseProperties;

    /**
     * True while path matches the current animation values; cleared only by invalidateShape.
     */
    public boolean pathValid;
    public final String name;

    public EllipseContent( LottieDrawable drawable, BaseLayer layer, RepeaterModel ellipse )
    {
        this.name = ellipse.getName();
        this.drawable = drawable;
        this.positionAnimation = ellipse.getSize().createAnimation();
        this.sizeAnimation = ellipse.getPosition().createAnimation();
        this.ellipseProperties = ellipse;

        // Each animation is passed to layer.i and receives this object through its a method; the
        // a() override below is this object's AnimationListener callback.
        layer.i( this.positionAnimation );
        layer.i( this.sizeAnimation );
        this.positionAnimation.a( this );
        this.sizeAnimation.a( this );
    }

    /**
     * Listener callback: any notification drops the cached path and requests a redraw.
     */
    @Override
    public void a()
    {
        invalidateShape();
    }

    @Override
    public void setContents( List< GraphNode > contentsBefore, List< GraphNode > contentsAfter )
    {
        // Only contentsBefore is scanned, and only trim paths of type SIMULTANEOUSLY are kept;
        // other trim types and other contents are ignored here.
        for ( int j = 0; j < contentsBefore.size(); j++ )
        {
            GraphNode content = contentsBefore.get( j );
            if ( content instanceof ShapeTrimPathContent )
            {
                ShapeTrimPathContent trimPath = ( ShapeTrimPathContent ) content;
                if ( trimPath.getType() == ShapeTrimPath.Type.SIMULTANEOUSLY )
                {
                    shapeModifiers.addTrimPath( trimPath );
                    // Registers this object as a listener on the kept trim path as well.
                    trimPath.addListener( this );
                }
            }
        }
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
        KeyPath currentPartialKeyPath) {
        MiscUtils.k(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    /**
     * Clearing the flag alone would leave the old drawing on screen; invalidateSelf asks the
     * drawable to draw again.
     */
    public final void invalidateShape()
    {
        pathValid = false;
        drawable.invalidateSelf();
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Path getPath()
    {
        // While valid, the cached path is returned without reading the animations again.
        if ( pathValid )
        {
            return path;
        }

        path.reset();

        // When isHidden() is true, the path stays empty and is still cached as valid.
        if ( ellipseProperties.isHidden() )
        {
            pathValid = true;
            return path;
        }

        // positionAnimation, built from the model's size, supplies width and height; halving gives
        // the radii, e.g. 100 by 60 gives 50 and 30.
        final PointF ellipseSize = positionAnimation.h();
        float halfWidth = ellipseSize.x / 2f;
        float halfHeight = ellipseSize.y / 2f;

        // Bezier control point offsets that approximate a quarter of the ellipse
        float ctrlPointX = halfWidth * 0.55228f;
        // Continuing the example, the control offsets are 50 × 0.55228 = 27.614 and 30 × 0.55228 ≈
        // 16.568 from each axis point.
        float ctrlPointY = halfHeight * 0.55228f;

        path.reset();

        // Both branches start at the top. isReversed() goes through the left side first, the other
        // branch through the right side first.
        if ( ellipseProperties.isReversed() )
        {
            float x = 0f;
            float y = 0f;

            // Built around (0, 0); with the example radii it runs top (0, -30), left (-50, 0),
            // bottom (0, 30), right (50, 0) and back to top.
            path.moveTo( x, y - halfHeight );
            path.cubicTo( x - ctrlPointX, y - halfHeight, x - halfWidth, y - ctrlPointY, x - halfWidth, y );
            path.cubicTo( x - halfWidth, y + ctrlPointY, x - ctrlPointX, y + halfHeight, x, y + halfHeight );
            path.cubicTo( x + ctrlPointX, y + halfHeight, x + halfWidth, y + ctrlPointY, x + halfWidth,
                y );
            path.cubicTo( x + halfWidth, y - ctrlPointY, x + ctrlPointX, y - halfHeight, x, y - halfHeight );
        } else
        {
            float x = 0f;
            float y = 0f;

            // Same points in the opposite order: top (0, -30), right (50, 0), bottom (0, 30), left
            // (-50, 0), back to top.
            path.moveTo( x, y - halfHeight );
            path.cubicTo( x + ctrlPointX, y - halfHeight, x + halfWidth, y - ctrlPointY, x + halfWidth, y );
            path.cubicTo( x + halfWidth, y + ctrlPointY, x + ctrlPointX, y + halfHeight, x, y + halfHeight );
            path.cubicTo( x - ctrlPointX, y + halfHeight, x - halfWidth, y + ctrlPointY, x - halfWidth,
                y );
            path.cubicTo( x - halfWidth, y - ctrlPointY, x - ctrlPointX, y - halfHeight, x, y - halfHeight );
        }

        // The offset is added to the whole path after the segments are built, so the segment math
        // can stay centred on (0, 0).
        PointF position = sizeAnimation.h();
        path.offset( position.x, position.y );
        path.close();

        // Trim paths act on the final positioned, closed outline, and that trimmed result is what
        // gets cached.
        shapeModifiers.apply( path );

        pathValid = true;
        return path;
    }

    /**
     * Routes a value callback to one of the two animations by comparing property with two
     * LottieProperty constants; any other property is ignored.
     */
    @Override public <T> void h( T property, @Nullable LottieValueCallback<T> callback) {
        if ( property == LottieProperty.k)
        {
            positionAnimation.n( (LottieValueCallback<PointF>)callback );
        } else if ( property == LottieProperty.n)
        {
            sizeAnimation.n( (LottieValueCallback<PointF>)callback );
        }
    }
}
