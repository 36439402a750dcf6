/*
 * Draws its picture through three matrices: baseMatrix fits the drawable to the view, zoomMatrix
 * holds the user's zoom and pan, and drawMatrix is the two combined. scale tracks the total zoom
 * so it can be clamped between 1 and MAX_SCALE. Pinches and double taps change the zoom through
 * zoomBy, and drags pan only while zoomed. A new drawable or a new size refits the picture and
 * drops the zoom.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.renratro.android.obfuscated.SingleTapListener;

/**
 * Image view that fits its picture and lets the user pinch or double-tap to zoom (1x to 4x) and
 * drag while zoomed. Single taps go to a {@link SingleTapListener}.
 */
public class ZoomableImageView extends AppCompatImageView
{
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The total zoom factor on top of the fit, always between 1 and MAX_SCALE after zoomBy.
     */
    private float scale = 1f;
    @Nullable
    private SingleTapListener singleTapListener;

    public ZoomableImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        // setImageMatrix has an effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // The factor is relative to the previous scale event, so the zoom builds up over
                // the pinch.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // The tap is reported handled only if a listener exists and returns true.
                return singleTapListener != null && singleTapListener.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // A double tap toggles: zoomed resets to fit, otherwise it zooms to 2.5x around
                // the tap point.
                if (isZoomed()) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                if (!isZoomed()) {
                    return false;
                }
                // Scroll distances are previous minus current position, so they are negated to
                // make the image follow the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setSingleTapListener(@Nullable SingleTapListener listener)
    {
        singleTapListener = listener;
    }

    public boolean isZoomed()
    {
        // The 1.01 margin tolerates floating-point drift after pinching back to 1.
        return scale > 1.01f;
    }

    public void resetZoom()
    {
        scale = 1f;
        // Clears both the zoom and the pan.
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // Also called by the super constructor, before this view's matrices exist.
        if (baseMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so it is rebuilt at each size change.
        fitImage();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The gesture detector is called first in the next line, so it sees every event even when
        // the scale detector has handled it.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        // While zoomed, keep the pager from taking the drag.
        if (isZoomed() && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Falls back to the default handling only when neither detector used the event.
        return handled || super.onTouchEvent(event);
    }

    private void zoomBy(float factor, float focusX, float focusY)
    {
        // The clamp limits the zoom; for example, scale 3 with factor 2 becomes 4, and the factor
        // applied is cut to 4/3.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        // Back at 1x the matrix is reset, which also clears any leftover pan.
        if (!isZoomed()) {
            zoomMatrix.reset();
        }
        applyMatrix();
    }

    /** Centres the drawable and scales it to fit inside the view. */
    private void fitImage()
    {
        Drawable drawable = getDrawable();
        // Without a drawable or a laid-out size, baseMatrix stays the identity.
        baseMatrix.reset();
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // CENTER scales uniformly so the whole drawable fits, and centres it.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Refitting always drops the current zoom and pan.
        resetZoom();
    }

    private void applyMatrix()
    {
        // The fit is applied first, then the zoom, so zoom and pan act in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
