package com.renratro.android.obfuscated;

import android.view.MotionEvent;

/** Told about a confirmed single tap on a zoomable image. */
public interface SingleTapListener {
    boolean onSingleTap(MotionEvent e);
}
