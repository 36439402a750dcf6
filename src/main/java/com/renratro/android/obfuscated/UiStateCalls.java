/*
 * Provides a CallRegistry for UiState that pushes the UiStateMenu state held by the EditorState
 * into UiState.U. One synchronous handler reacts to the tool-stack-changed event, and the init
 * call does the same only when the editor reports that event as changed. The main-thread and
 * worker-thread maps stay empty.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class UiStateCalls implements CallRegistry {

    /**
     * The maps are static, so every instance returns the same shared maps.
     */
    @NonNull
    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();

    @NonNull
    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap<>();

    @NonNull
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<>();

    static {

        synchronyCalls.put("UiStateMenu.TOOL_STACK_CHANGED",
                (editorState, o, isUndo) -> {
                    UiState uiState = (UiState) o;

                    // On undo the handler does nothing, so the menu state is not re-applied to the
                    // UiState.
                    if (isUndo) {
                        return;
                    }

                    uiState.U(editorState.getState(UiStateMenu.class));
                }
        );
    }

    @Override
    @NonNull
    public CallRegistry.Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    /**
     * The menu state is applied at init only when the editor reports the tool-stack-changed event
     * as changed.
     */
    private static void onInit(EditorState editorState, Object o, boolean isUndo) {
        UiState uiState = (UiState) o;

        if (editorState.isChanged("UiStateMenu.TOOL_STACK_CHANGED")) {
            uiState.U(editorState.getState(UiStateMenu.class));
        }
    }

    public static CallRegistry.Call initCall = (editorState, o, isUndo) -> onInit(editorState, o, isUndo);
}
