/*
 * Runs onShowStateUpdated() on a GlGround as a main-thread task. It keeps the EditorState and
 * reads the EditorShowState model only inside run(), not when the task is created.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.utils.ThreadUtils;

public class GroundTransformTask extends ThreadUtils.MainThreadTask {
    private final GlGround ground;
    private final EditorState editorState;

    public GroundTransformTask(GlGround ground, EditorState editorState) {
        this.ground = ground;
        this.editorState = editorState;
    }

    @Override
    public void run() {
        ground.onShowStateUpdated(editorState.getStateModel(EditorShowState.class));
    }
}
