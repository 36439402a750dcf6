package com.renratro.android.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The ViewAnimatorListener of the show and exit animations of the filter and focus panels (their
 * root view): the views are made visible when the animation starts and invisible at its end once
 * faded out.
 */
public class PanelAnimatorListener extends ViewAnimatorListener {

    public PanelAnimatorListener(@NonNull View... views) {
        super(views);
    }
}
