/*
 * Wires a history state to the "LoadSettings.SOURCE" event. The main-thread table maps that key to
 * a call on the state's r0. The init call instead checks whether the editor state carries that
 * flag and, if so, posts a HistoryStateTask so r0 runs on the main thread. The synchronous and
 * worker-thread tables stay empty. Every getter returns the same static object, so all instances
 * share these tables and a change through any returned map is seen everywhere.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class HistoryCallRegistry implements CallRegistry {
    public final static TreeMap<String, CallRegistry.Call> synchronousCalls = new TreeMap<>();
    public final static TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public final static TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        mainThreadCalls.put("LoadSettings.SOURCE", (editorState, target, isUiPhone) -> resetHistory(editorState, target, isUiPhone));
    }

    static {
        initCall = (editorState, target, isUiPhone) -> loadSettingsOnMain(editorState, target, isUiPhone);
    }

    /**
     * The target must be a HistoryState, or the cast throws ClassCastException.
     */
    private static void resetHistory(EditorState editorState, Object target, boolean isUiPhone) {
        ((HistoryState) target).r0();
    }

    /**
     * Without the flag nothing is posted and r0 is not called.
     */
    private static void loadSettingsOnMain(EditorState editorState, Object target, boolean isUiPhone) {
        HistoryState state = (HistoryState) target;
        if (editorState.hasFlag("LoadSettings.SOURCE")) {
            ThreadUtils.runOnMainThread(new HistoryStateTask(state));
        }
    }

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getSynchronyCalls() {
        return synchronousCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
