package com.renratro.android.obfuscated;

import android.view.ScaleGestureDetector;

/**
 * Pinching out (the fingers spread) gives fewer, larger cells: the adapter's zoomOut, a lower zoom index; pinching
 * in gives more, smaller cells (zoomIn).
 */
public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private static final float THRESHOLD = 0.15f;
    private final MediaGridAdapter2<?, ?> adapter;
    private float scale = 1f;

    public PinchZoomListener(MediaGridAdapter2<?, ?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scale = 1f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (scale > 1f + THRESHOLD) {
            adapter.zoomOut();
        } else if (scale < 1f - THRESHOLD) {
            adapter.zoomIn();
        }
    }
}
