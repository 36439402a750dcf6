// EGL stand-in (no EGL under Robolectric): the name of an EGL error code for EglHelper's messages,
// as Android's GLUtils gives it.
package com.renratro.android.obfuscated;

import android.opengl.GLUtils;

import androidx.annotation.NonNull;

public final class EglErrors {

    private EglErrors() {
    }

    @NonNull
    public static String getErrorString(int error) {
        return GLUtils.getEGLErrorString(error);
    }
}
