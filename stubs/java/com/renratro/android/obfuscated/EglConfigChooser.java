// EGL stand-in (no EGL under Robolectric): chooses the EGL config EglHelper makes its context
// with, as EglContextFactory makes the context.
package com.renratro.android.obfuscated;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public interface EglConfigChooser {
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
