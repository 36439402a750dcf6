package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.layer.StickerGlLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes editor events to a StickerGlLayer: a change of the stage transformation reaches its E()
 * on the main thread. The sticker's own settings events reach the layer directly (the settings
 * call its onValueReceived). Each target is cast to StickerGlLayer, so any other type throws
 * ClassCastException.
 */
public class StickerLayerCallRegistry implements CallRegistry {
    public static Call initCall = StickerLayerCallRegistry::updateStickerLayer;

    /**
     * Empty: no event here runs on the calling thread.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>() {{
        put("EditorShowState.TRANSFORMATION", (stateHandler, stickerGlLayer, isExport) -> ((StickerGlLayer) stickerGlLayer).E(stateHandler.getStateModel(EditorShowState.class)));
    }};

    /**
     * Empty: no event here runs on a worker thread.
     */
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    // Initial call: applies every event present in the set.
    private static void updateStickerLayer(EditorState editorState, Object target, boolean isExport) {
        // TRANSFORMATION is posted to the main thread, like its entry in mainThreadCalls; the
        // state model is looked up when the task runs.
        StickerGlLayer layer = (StickerGlLayer) target;
        if (editorState.hasEvent("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                @Override
                public void run() {
                    layer.E(editorState.getStateModel(EditorShowState.class));
                }
            });
        }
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
