/*
 * Maps editor event names to calls on a PaintGlLayer, using the same three-map shape as
 * GroundStateHandler. CANCELED_LAYER_EVENT and SOURCE_INFO call U() and T() with no arguments,
 * while TRANSFORMATION calls E() with the EditorShowState model. updateLayer is the init call: it
 * posts the TRANSFORMATION work as a PaintLayerTransformTask and calls U() and T() inline, each
 * only when its event is set.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.layer.PaintGlLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class PaintLayerStateHandler implements CallRegistry {
    /**
     * The private updateLayer is reachable from outside only through this method reference.
     */
    public static Call initCall = PaintLayerStateHandler::updateLayer;
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>() {{
        put("EditorShowState.CANCELED_LAYER_EVENT", (stateHandler, paintGlLayer, isExport) -> ((PaintGlLayer) paintGlLayer).U());

        put("LoadState.SOURCE_INFO", (stateHandler, paintGlLayer, isExport) -> ((PaintGlLayer) paintGlLayer).T());
    }};

    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>() {{
        put("EditorShowState.TRANSFORMATION", (stateHandler, paintGlLayer, isExport) -> ((PaintGlLayer) paintGlLayer).E(stateHandler.getStateModel(EditorShowState.class)));
    }};

    /**
     * Empty: no paint layer event is registered in this map.
     */
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    // Initial call: applies every event present in the set.
    private static void updateLayer(EditorState editorState, Object target, boolean isExport) {
        PaintGlLayer paintGlLayer = (PaintGlLayer) target;
        // Posted before U() and T() run inline, so it may run after both of them.
        if (editorState.hasEvent("EditorShowState.TRANSFORMATION"))
            ThreadUtils.runOnMainThread(new PaintLayerTransformTask(paintGlLayer, editorState));
        if (editorState.hasEvent("EditorShowState.CANCELED_LAYER_EVENT"))
            paintGlLayer.U();
        if (editorState.hasEvent("LoadState.SOURCE_INFO"))
            paintGlLayer.T();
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
