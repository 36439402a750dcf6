/*
 * Cross-fades an image view from the drawable it shows now to a new one. transition wraps the old
 * and new drawables in a two-layer TransitionDrawable, applies the configured duration and
 * cross-fade flag, puts it into the adapter, and always returns true.
 */
package com.renratro.android.obfuscated;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition implements ImageTransition<Drawable> {
    public final int duration;

    public final boolean crossFade;

    public CrossFadeTransition(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }

    @Override
    public boolean transition(Drawable current, ImageTransition.ViewAdapter adapter) {
        Drawable previous = adapter.getCurrentDrawable();

        // When nothing is shown yet, a transparent first layer lets the new image fade in from
        // empty.
        if (previous == null) {
            previous = new ColorDrawable(Color.TRANSPARENT);
        }

        TransitionDrawable transition = new TransitionDrawable(new Drawable[] { previous, current });
        // With crossFade on, the old layer also fades out; with it off, the old layer stays drawn
        // while the new one fades in over it.
        transition.setCrossFadeEnabled(crossFade);
        transition.startTransition(duration);
        adapter.setDrawable(transition);
        return true;
    }
}
