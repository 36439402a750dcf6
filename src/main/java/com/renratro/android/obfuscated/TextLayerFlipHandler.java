/*
 * Maps editor event names to calls on a TextGlLayer, using the same three-map shape as
 * GroundStateHandler. HORIZONTAL_FLIP calls X0() directly with the TransformSettings model, and
 * TRANSFORMATION calls E() with the EditorShowState model from the main-thread map.
 * updateTextLayer is the init call: it posts the TRANSFORMATION work as a TextLayerTransformTask
 * and calls X0() inline, each only when its event is set.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.layer.TextGlLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextLayerFlipHandler implements CallRegistry {
    /**
     * The private updateTextLayer is reachable from outside only through this method reference.
     */
    public static Call initCall = TextLayerFlipHandler::updateTextLayer;
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>() {{
        put("TransformSettings.HORIZONTAL_FLIP", (stateHandler, textGlLayer, isExport) -> ((TextGlLayer) textGlLayer).X0(stateHandler.getStateModel(TransformSettings.class)));
    }};

    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>() {{
        put("EditorShowState.TRANSFORMATION", (stateHandler, textGlLayer, isExport) -> ((TextGlLayer) textGlLayer).E(stateHandler.getStateModel(EditorShowState.class)));
    }};

    /**
     * Empty: no text layer event is registered in this map.
     */
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    // Initial call: applies every event present in the set.
    private static void updateTextLayer(EditorState editorState, Object target, boolean isExport) {
        TextGlLayer layer = (TextGlLayer) target;
        // Posted before X0() runs inline, so it may run after X0().
        if (editorState.hasEvent("EditorShowState.TRANSFORMATION"))
            ThreadUtils.runOnMainThread(new TextLayerTransformTask(layer, editorState));
        if (editorState.hasEvent("TransformSettings.HORIZONTAL_FLIP"))
            layer.X0(editorState.getStateModel(TransformSettings.class));
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
