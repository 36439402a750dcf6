/*
 * Maps state change names to handlers for a TransformUILayer, split into synchrony, main-thread
 * and worker-thread maps, plus one init handler that checks all three changes. Each handler casts
 * the layer argument to TransformUILayer, so passing any other layer type throws
 * ClassCastException. The maps and the init handler are static and filled once in the static
 * block, so every instance returns the same objects.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This UI_State_Action_Call registry calls the action of the given layer if the given UI-State have changes.
 * This registry is for the TransformUILayer.
 */
public class TransformCallRegistry2 implements CallRegistry {

    /**
     * TreeMap keeps the keys sorted, so iteration follows the string order of the event names, not
     * insertion order.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls;
    public static final TreeMap<String, Call> workerThreadCalls;
    public static Call initCall;

    static {
        synchronyCalls.put("EditorShowState.TRANSFORMATION",
                (Call) (editorState, layer, isUndoRedo) -> applyTransformation(
                        editorState, layer, isUndoRedo));

        mainThreadCalls = new TreeMap<String, Call>();
        mainThreadCalls
                .put("TransformSettings.ASPECT", (Call) (
                        editorState, layer, isUndoRedo) -> applyAspect(editorState,
                        layer, isUndoRedo));
        mainThreadCalls.put("TransformSettings.ROTATION",
                (Call) (editorState, layer, isUndoRedo) -> applyRotation(
                        editorState, layer, isUndoRedo));

        // Holds no entries, so getWorkerThreadCalls returns an empty map.
        workerThreadCalls = new TreeMap<String, Call>();

        initCall = (editorState, layer, isUndoRedo) -> applyAllTransforms(
                editorState, layer, isUndoRedo);
    }

    /**
     * Hands the layer the current EditorShowState model taken from the state holder.
     */
    private static void applyTransformation(EditorState uiStateMenu, Object layer, boolean isUndoRedo) {
        ((TransformUILayer) layer).v(uiStateMenu.getStateModel(EditorShowState.class));
    }

    private static void applyAspect(EditorState uiStateMenu, Object layer, boolean isUndoRedo) {
        ((TransformUILayer) layer).J();
    }

    private static void applyRotation(EditorState uiStateMenu, Object layer, boolean isUndoRedo) {
        ((TransformUILayer) layer).K();
    }

    /**
     * Checks each event with hasChanged: the transformation is applied on the calling thread,
     * while aspect and rotation are posted to the main thread as tasks, the same split as the
     * synchrony and main-thread maps.
     */
    private static void applyAllTransforms(EditorState uiStateMenu, Object layer, boolean isUndoRedo) {
        TransformUILayer transformUILayer = (TransformUILayer) layer;
        if (uiStateMenu.hasChanged("EditorShowState.TRANSFORMATION")) {
            transformUILayer.v(uiStateMenu.getStateModel(EditorShowState.class));
        }

        if (uiStateMenu.hasChanged("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new ApplyAspectTask(transformUILayer));
        }
        if (uiStateMenu.hasChanged("TransformSettings.ROTATION")) {
            ThreadUtils.runOnMainThread(new ApplyRotationTask(transformUILayer));
        }
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        // Returns the static map itself rather than a copy, so a caller that modifies it changes
        // it for every instance; the other map getters behave the same way.
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
