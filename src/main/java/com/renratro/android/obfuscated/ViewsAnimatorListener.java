package com.renratro.android.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The ViewAnimatorListener of the value slider animations of the filter and focus panels: the
 * views are made visible when the animation starts and invisible at its end once faded out.
 */
public class ViewsAnimatorListener extends ViewAnimatorListener {

    public ViewsAnimatorListener(@NonNull View... views) {
        super(views);
    }
}
