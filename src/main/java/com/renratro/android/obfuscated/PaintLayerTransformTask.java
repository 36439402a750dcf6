/*
 * Runs E() on a PaintGlLayer as a main-thread task. It passes the EditorShowState model, read from
 * the held EditorState only inside run(), not when the task is built.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.layer.PaintGlLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class PaintLayerTransformTask extends ThreadUtils.MainThreadTask {
    private final PaintGlLayer layer;
    private final EditorState editorState;

    public PaintLayerTransformTask(PaintGlLayer layer, EditorState editorState) {
        this.layer = layer;
        this.editorState = editorState;
    }

    @Override
    public void run() {
        layer.E(editorState.getStateModel(EditorShowState.class));
    }
}
