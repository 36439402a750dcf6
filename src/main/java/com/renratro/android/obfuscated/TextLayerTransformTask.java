/*
 * Runs E() on a TextGlLayer as a main-thread task. It passes the EditorShowState model, read from
 * the held EditorState only inside run(), not when the task is built.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.layer.TextGlLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextLayerTransformTask extends ThreadUtils.MainThreadTask {
    private final TextGlLayer layer;
    private final EditorState editorState;

    public TextLayerTransformTask(TextGlLayer layer, EditorState editorState) {
        this.layer = layer;
        this.editorState = editorState;
    }

    @Override
    public void run() {
        layer.E(editorState.getStateModel(EditorShowState.class));
    }
}
