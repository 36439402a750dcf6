/*
 * Routes editor events to an AdjustmentToolPanel through a CallRegistry of named calls. The static
 * block fills only the main-thread table, with a color-revert event and three history events, and
 * sets initCall; the synchrony and worker tables stay empty. Every call casts its second argument
 * to the panel, so any other object throws ClassCastException. initCall checks which of the four
 * events the EditorState holds and posts matching tasks to the main thread. All tables are static,
 * so every instance shares and returns the same maps.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AdjustmentCallbacks implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        mainThreadCalls.put("ColorAdjustmentSettings.STATE_REVERTED", (editorState, b1, b2) -> onColorReverted(editorState, b1, b2));
        // Creation, redo and undo all end in onHistoryChanged with the current HistoryState, so
        // these three entries behave alike.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (editorState, b1, b2) -> onHistoryCreated(editorState, b1, b2));
        mainThreadCalls.put("HistoryState.REDO", (editorState, b1, b2) -> onRedo(editorState, b1, b2));
        mainThreadCalls.put("HistoryState.UNDO", (editorState, b1, b2) -> onUndo(editorState, b1, b2));
        initCall = (editorState, b1, b2) -> dispatchState(editorState, b1, b2);
    }

    private static void onColorReverted(EditorState state, Object o, boolean isLocal) {
        ((AdjustmentToolPanel) o).updateSlider();
    }

    private static void onHistoryCreated(EditorState state, Object o, boolean isLocal) {
        ((AdjustmentToolPanel) o).onHistoryChanged(state.getState(HistoryState.class));
    }

    private static void onRedo(EditorState state, Object o, boolean isLocal) {
        ((AdjustmentToolPanel) o).onHistoryChanged(state.getState(HistoryState.class));
    }

    private static void onUndo(EditorState state, Object o, boolean isLocal) {
        ((AdjustmentToolPanel) o).onHistoryChanged(state.getState(HistoryState.class));
    }

    private static void dispatchState(EditorState state, Object o, boolean isLocal) {
        AdjustmentToolPanel p = (AdjustmentToolPanel) o;
        // Any mix of the three history events yields a single history task, since each of them
        // would pass the panel the same HistoryState.
        if (state.hasState("HistoryState.UNDO") || state.hasState("HistoryState.REDO") || state.hasState("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new AdjustmentHistoryUpdateTask(p, state));
        }
        // Checked separately, so a revert together with a history event posts two tasks, the
        // history task first.
        if (state.hasState("ColorAdjustmentSettings.STATE_REVERTED")) {
            ThreadUtils.runOnMainThread(new RevertedUpdateTask(p));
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
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
