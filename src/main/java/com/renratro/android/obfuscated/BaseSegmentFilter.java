/*
 * Keeps two frame-buffer textures of equal size matched to the viewport, and releases segment and
 * canvas resources when asked. setViewport rebuilds both buffers through recreateBuffers when the
 * viewport size changes, but only while primaryBuffer is non-null, so a size change never creates
 * the first pair. drawFrame sets the released flag and recycles any list parked in pendingSegments
 * before the parent draws. flush recycles the movie's segments, calls release, destroys the
 * buffers and then frees the canvas's recycled resources.
 */
package com.renratro.android.obfuscated;

import com.hw.photomovie.segment.a;

import java.util.List;

public abstract class BaseSegmentFilter extends SegmentRenderer<GlCanvas> {
    
    public FrameBufferTexture primaryBuffer;
    public FrameBufferTexture secondaryBuffer;
    
    public Object segmentLock = new Object();
    public volatile boolean released;
    public volatile List<a<GlCanvas>> pendingSegments;
    
    public Object bufferLock = new Object();
    
    public float[] backgroundColor = new float[]{0,0,0,1};
    
    public BaseSegmentFilter() {
        super();
    }
    
    /**
     * Copies only a BitmapSegment, by clone; any other segment type is not copied here, and
     * buffers, locks and pending lists are never shared with the source.
     */
    public BaseSegmentFilter(BaseSegmentFilter other) {
        if (other.segment instanceof BitmapSegment) {
            this.segment = ((BitmapSegment)other.segment).clone();
        }
    }
    
    @Override
    public void drawFrame(int elapsedTime) {
        synchronized (segmentLock) {
            // Set while holding segmentLock, before any pending list is recycled and before the
            // parent draws this frame.
            released = true;
        }
        // Recycles on the drawing path ahead of rendering; clearing the field afterward keeps the
        // same list from being recycled again on the next frame.
        if (pendingSegments != null) {
            recycleSegments(pendingSegments);
            pendingSegments = null;
        }
        super.drawFrame(elapsedTime);
    }
    
    @Override
    public void setViewport(int left, int top, int right, int bottom) {
        super.setViewport(left, top, right, bottom);
        if (null != primaryBuffer) {
            // Size is right - left by bottom - top, e.g. a 0,0,1080,1920 viewport with 720x1280
            // buffers rebuilds both at 1080x1920, while an unchanged size keeps the existing
            // textures.
            if (primaryBuffer.getWidth() != (right - left) || primaryBuffer.getHeight() != (bottom - top)) {
                recreateBuffers(right - left, bottom - top);
            }
        }
    }
    
    /**
     * Returns null in this base class, so callers must handle a missing config.
     */
    public OutputConfig getOutputConfig() {
        return null;
    }
    
    /**
     * Destroys any existing pair before allocating so old textures are not left behind; both new
     * buffers always get the same width and height.
     */
    public final void recreateBuffers(int width, int height) {
        if (this.primaryBuffer != null) {
            this.primaryBuffer.destroy();
        }
        if (this.secondaryBuffer != null) {
            this.secondaryBuffer.destroy();
        }
        this.primaryBuffer = new FrameBufferTexture();
        this.primaryBuffer.initialize(width, height);
        this.secondaryBuffer = new FrameBufferTexture();
        this.secondaryBuffer.initialize(width, height);
    }
    
    public void flush() {
        // A null movie or a null segment list both give null, which recycleSegments accepts and
        // then only frees the canvas.
        List<a<GlCanvas>> segments = movie != null ? (movie.getSegments() != null ? movie.getSegments() : null) : null;
        recycleSegments(segments);
        release();
        releaseBuffers();
        if (canvas != null) {
            canvas.freeRecycled();
        }
    }
  
    /**
     * Calls i(true) and then t() on each segment in list order, and frees the canvas's recycled
     * resources even when the list is null.
     */
    public void recycleSegments(List<a<GlCanvas>> segments) {
        if (segments != null) {
            for (a<GlCanvas> segment: segments) {
                segment.i(true);
                segment.t();
            }
        }
        if (canvas != null) {
            canvas.freeRecycled();
        }
    }

    /**
     * Nulls each field after destroying it, so a second call or a later recreateBuffers does not
     * destroy the same texture twice.
     */
    public void releaseBuffers() {
        if (this.primaryBuffer != null) {
            this.primaryBuffer.destroy();
            this.primaryBuffer = null;
        }
        if (this.secondaryBuffer != null) {
            this.secondaryBuffer.destroy();
            this.secondaryBuffer = null;
        }
    }

}
