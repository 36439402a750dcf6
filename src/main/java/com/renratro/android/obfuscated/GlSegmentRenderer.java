/*
 * Renders movie segments with OpenGL ES 2.0 on a GLSurfaceView, drawing only on request.
 * requestFrame records the frame index, then either queues a render on the GL thread or, before
 * the surface exists or in manual mode, draws at once on the calling thread. onSurfaceCreated
 * rebuilds GL state for a new context, and onSurfaceChanged resizes the viewport and canvas.
 * onDrawFrame clears and draws the current frame, and also flushes when a redraw is pending.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.hw.photomovie.segment.a;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlSegmentRenderer extends BaseSegmentFilter implements GLSurfaceView.Renderer {

    public GLSurfaceView glView;
    public volatile boolean surfaceReady;
    public boolean manualRender = false;
    public AtomicBoolean redrawPending = new AtomicBoolean(false);


    /**
     * The context version must be set before setRenderer and the render mode after it; WHEN_DIRTY
     * draws frames only on requestRender.
     */
    public GlSegmentRenderer(GLSurfaceView view) {
        glView = view;
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(this);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * glView stays null here; requestFrame touches it only while surfaceReady is true.
     */
    public GlSegmentRenderer() {
    }

    public GlSegmentRenderer(GlSegmentRenderer other) {
        super(other);
    }

    public void requestFrame(int index) {
        currentFrame = index;

        // Render directly when the surface is not ready yet or rendering is manual
        if (surfaceReady && !manualRender) {
            glView.requestRender();
        } else {
            onDrawFrame(null);
        }
    }

    public void initScene() {
        // 黑色背景
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        setClearSegment(new ClearSegment());
        a<SegmentCanvas> segment = currentSegment;
        if (segment != null) {
            segment.s();
        }
    }

    public void redraw() {
        flush();
    }

    public void setManualRender(boolean manualRender) {
        this.manualRender = manualRender;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GL objects from an earlier context are gone, so the pending flag is cleared,
        // pendingSegment.t() runs, buffers are released and the scene is initialized, in that
        // order.
        surfaceReady = true;
        redrawPending.set(false);
        a<SegmentCanvas> segment = pendingSegment;
        if (segment != null) {
            segment.t();
        }
        releaseBuffers();
        initScene();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        canvas.setSize(width, height);
        onLayout(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Both branches clear and call recycle(currentFrame); a pending redraw also flushes, and
        // the flag is consumed so it flushes only once.
        if (redrawPending.get()) {
            redrawPending.set(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            recycle(currentFrame);
            flush();
        } else {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            recycle(currentFrame);
        }
    }
}
