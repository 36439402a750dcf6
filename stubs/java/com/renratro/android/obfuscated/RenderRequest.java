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
}
