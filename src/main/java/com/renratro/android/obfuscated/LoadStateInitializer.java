/*
 * Registers callbacks that make a LoadState call loadSourceInfo with the editor's EditorShowState
 * model. Two same-thread entries react to the EditorShowState.IS_READY and LoadSettings.SOURCE
 * keys. The init call does the same load only if the editor already has one of those states, and
 * the main-thread and worker-thread maps are left empty. All maps are static, so every instance
 * returns the same shared objects.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;

/**
 * Starts source loading on the LoadState when the editor becomes ready or the source changes.
 */
public class LoadStateInitializer implements CallRegistry
{

    /**
     * Keyed by state name, and a TreeMap keeps those keys in sorted order for whoever iterates the
     * map.
     */
    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();

    static
    {
        synchronyCalls.put(
                "EditorShowState.IS_READY",
                (env, instance, hasChanged) -> {
                    LoadStateInitializer.setReadyState(env, instance, hasChanged);
                }
        );

        synchronyCalls.put("LoadSettings.SOURCE",
                (env, instance, hasChanged) -> {
                    LoadStateInitializer.setSourceState(env, instance, hasChanged);
                });
    }

    /**
     * Nothing is put into this map or the worker-thread map, so no calls are registered for those
     * threads.
     */
    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls =
            new TreeMap<>();

    /**
     * Returned by getInitCall. Unlike the keyed calls, it checks hasState before loading.
     */
    public static CallRegistry.Call initCall = (env, instance, hasChanged) -> {
        LoadStateInitializer.setStateIfReady(env, instance, hasChanged);
    };

    /**
     * Both keyed handlers ignore the boolean flag and cast the instance to LoadState, so a target
     * of any other type throws ClassCastException.
     */
    private static void setReadyState(EditorState editorState, Object o, boolean b) {
        ((LoadState) o).loadSourceInfo( editorState.getStateModel(EditorShowState.class));
    }

    private static void setSourceState(EditorState editorState, Object o, boolean b) {
        ((LoadState) o).loadSourceInfo( editorState.getStateModel(EditorShowState.class));
    }

    private static void setStateIfReady(EditorState editorState, Object o, boolean b) {
        LoadState loadState = ((LoadState) o);

        // Loads only when at least one of the two states is already present. An editor with
        // neither state gets no load from this call and relies on the keyed calls.
        if(
                editorState.hasState("EditorShowState.IS_READY")
                || editorState.hasState("LoadSettings.SOURCE")
        ) {
            loadState.loadSourceInfo(editorState.getStateModel(EditorShowState.class));

        }
    }

    /**
     * Return the initial call
     *
     * @return CallRegistry.Call
     */
    @NonNull
    @Override
    public CallRegistry.Call getInitCall() {
        return initCall;
    }

    /**
     * Return all call on ui thread synchrony
     *
     * @return TreeMap<String, CallRegistry.Call>
     */
    @NonNull
    @Override
    public Map<String, CallRegistry.Call> getMainThreadCalls() {
        return LoadStateInitializer.mainThreadCalls;
    }

    /**
     * Return all call on same thread synchrony
     */
    @NonNull
    @Override
    public Map<String, CallRegistry.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    /**
     * Return all call on background/worker thread synchrony
     */
    @NonNull
    @Override
    public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
        return LoadStateInitializer.workerThreadCalls;
    }
}
