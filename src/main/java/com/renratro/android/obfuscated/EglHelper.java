/*
 * Sets up and tears down an off-screen EGL rendering context backed by a SurfaceTexture.
 * initialize gets the default display and initialises EGL, asks the injected chooser for a config
 * and the injected factory for a context, then wraps the texture in a window surface and makes it
 * current. release undoes these steps in reverse order: surface, then context, then display. The
 * static helpers turn an EGL error code into a RuntimeException whose message names the failing
 * call.
 */
package com.renratro.android.obfuscated;

import android.graphics.SurfaceTexture;

import androidx.annotation.NonNull;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import ly.img.android.opengl.canvas.GlViewport;

public class EglHelper {

    public EGL10 egl;
    public EGLContext eglContext;
    public EglConfigChooser configChooser;
    public EglContextFactory contextFactory;
    public EGLDisplay eglDisplay;
    public EGLSurface eglSurface;
    public EGLConfig eglConfig;
    public SurfaceTexture surfaceTexture;
    public GlViewport viewport;

    public EglHelper(@NonNull EglConfigChooser configChooser, @NonNull EglContextFactory contextFactory) {
        // The texture is created with texture name 0, and initialize detaches it from GL before a
        // window surface is built on it.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        this.surfaceTexture = surfaceTexture;
        this.eglSurface = EGL10.EGL_NO_SURFACE;
        this.viewport = new GlViewport();
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
    }

    /**
     * Example: describeError("eglMakeCurrent", code) gives "eglMakeCurrent failed: " followed by
     * the text EglErrors returns for that code.
     */
    public static String describeError(@NonNull String from, int error) {
        return from + " failed: " + EglErrors.getErrorString(error);
    }

    public static void throwError(@NonNull String from, int error) {
        String message = describeError(from, error);
        throw new RuntimeException(message);
    }

    /**
     * eglGetError returns and clears the calling thread's last EGL error, so this must run
     * straight after the EGL call that failed.
     */
    public final void throwEglError(@NonNull String function) {
        int eGLError = this.egl.eglGetError();
        throwError(function, eGLError);
    }

    /**
     * Destroys in reverse creation order, with the context going back through the same factory
     * that made it, and nulls each field so a second call skips that step.
     */
    public void release() {
        EGLSurface eGLSurface = this.eglSurface;
        if (eGLSurface != null) {
            EGL10 eGL10 = this.egl;
            EGLDisplay eGLDisplay2 = this.eglDisplay;
            eGL10.eglDestroySurface(eGLDisplay2, eGLSurface);
            this.eglSurface = null;
        }
        EGLContext eGLContext = this.eglContext;
        if (eGLContext != null) {
            EglContextFactory eglContextFactory = this.contextFactory;
            EGL10 eGL102 = this.egl;
            EGLDisplay eGLDisplay3 = this.eglDisplay;
            eglContextFactory.destroyContext(eGL102, eGLDisplay3, eGLContext);
            this.eglContext = null;
        }
        EGLDisplay eGLDisplay = this.eglDisplay;
        if (eGLDisplay != null) {
            EGL10 eGL103 = this.egl;
            // The display is terminated last because the surface and context destroy calls above
            // still need it.
            eGL103.eglTerminate(eGLDisplay);
            this.eglDisplay = null;
        }
    }

    @NonNull
    public EGLConfig getEglConfig() {
        return this.eglConfig;
    }

    public EGLContext getEglContext() {
        return this.eglContext;
    }

    public void initialize() {
        // eglInitialize writes the major and minor EGL version into these two slots.
        int[] versionArr = new int[2];
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        this.egl = egl10;
        EGLDisplay eglGetDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        this.eglDisplay = eglGetDisplay;
        if (eglGetDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        EGL10 egl102 = this.egl;
        if (!egl102.eglInitialize(eglGetDisplay, versionArr)) {
            throw new RuntimeException("eglInitialize failed");
        }
        EglConfigChooser configChooser = this.configChooser;
        EGL10 egl103 = this.egl;
        // The one config chosen here is used for both the context and the window surface, so the
        // two match.
        EGLConfig eGLConfig = configChooser.chooseConfig(egl103, eglGetDisplay);
        this.eglConfig = eGLConfig;
        EglContextFactory eglContextFactory = this.contextFactory;
        EGL10 egl104 = this.egl;
        this.eglContext = eglContextFactory.createContext(egl104, eglGetDisplay, eGLConfig);
        // The context is checked right after createContext, before another EGL call replaces the
        // error code.
        if (this.eglContext == null || this.eglContext == EGL10.EGL_NO_CONTEXT) {
            // Nulling the field keeps release from handing EGL_NO_CONTEXT to destroyContext.
            this.eglContext = null;
            throwEglError("createContext");
        }
        // Detaching and setting a 100 by 100 buffer must come before eglCreateWindowSurface; any
        // exception from either is ignored and setup goes on.
        try {
            this.surfaceTexture.detachFromGLContext();
            this.surfaceTexture.setDefaultBufferSize(100, 100);
        } catch (Exception unused) {
        }
        EGL10 egl105 = this.egl;
        EGLSurface eglCreateWindowSurface = egl105.eglCreateWindowSurface(eglGetDisplay, eGLConfig, this.surfaceTexture, null);
        this.eglSurface = eglCreateWindowSurface;
        // The same surface is bound for both drawing and reading.
        if (!this.egl.eglMakeCurrent(eglGetDisplay, eglCreateWindowSurface, eglCreateWindowSurface, this.eglContext)) {
            throwEglError("eglMakeCurrent");
        }
        this.viewport.e(100, 100);
    }
}
