// GL renderer stand-in (no GL under Robolectric): the editor's GL canvas, whose event table is
// EditorCallRegistry. No canvas is made in this build (the preview is GlGround on the
// GLSurfaceView stand-in); told of a new image rect, it has nothing to draw.
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

public class EditorCanvas {

    /**
     * The source image's rect changed (EditorShowState.IMAGE_RECT).
     */
    public void onImageRectChanged(@NonNull EditorShowState showState) {
    }
}
