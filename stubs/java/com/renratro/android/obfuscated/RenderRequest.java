// GL renderer stand-in (no GL under Robolectric): what a render operation is asked for: preview or
// export, the region of the image and the size in pixels.
package com.renratro.android.obfuscated;

public interface RenderRequest {

    boolean isPreview();

    /**
     * Whether the render is for the interactive preview (which may skip the crop).
     */
    boolean isPreviewMode();

    /**
     * Whether a region of the image is asked for, not the whole image.
     */
    boolean isRegionRequested();

    MultiRect getRegion();

    int getWidth();

    int getHeight();

    /**
     * The transformation from image to the requested output.
     */
    TransformMatrix getTransformation();

    /**
     * The viewport the output is drawn into (the region in output pixels).
     */
    MultiRect getViewport();

    /**
     * The requested region (as getRegion).
     */
    default MultiRect getRegionRect() {
        return getRegion();
    }

    /**
     * How many source pixels one output pixel stands for.
     */
    default float getSampleScale() {
        return 1f;
    }

    /**
     * The transformation (as getTransformation).
     */
    default TransformMatrix m() {
        return getTransformation();
    }

    /**
     * Whether the render is for the preview (as isPreviewMode).
     */
    default boolean w() {
        return isPreviewMode();
    }

    /**
     * The requested region (as getRegion).
     */
    default MultiRect z() {
        return getRegion();
    }
}
