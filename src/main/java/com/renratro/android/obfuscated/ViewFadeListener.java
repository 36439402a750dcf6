package com.renratro.android.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The ViewAnimatorListener of the brush panel's fades (its root view and the size/hardness preview
 * popup): the views are made visible when the animation starts and invisible at its end once faded
 * out.
 */
public class ViewFadeListener extends ViewAnimatorListener {

    public ViewFadeListener(@NonNull View... views) {
        super(views);
    }
}
