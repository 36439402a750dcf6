package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Static event table for MenuToolPanel, keyed by event name: undo, redo and a new history step
 * hand the panel the current HistoryState, so its undo and redo options follow the history. Every
 * handler casts its target to MenuToolPanel.
 */
public class MenuPanelCallRegistry implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (editorState, o, isOnOrigin) -> onHistoryChanged(editorState, o, isOnOrigin));
        mainThreadCalls.put("HistoryState.REDO", (editorState, o, isOnOrigin) -> onHistoryChanged(editorState, o, isOnOrigin));
        mainThreadCalls.put("HistoryState.UNDO", (editorState, o, isOnOrigin) -> onHistoryChanged(editorState, o, isOnOrigin));
        // initCall catches up on history events fired before the panel subscribed.
        initCall = (editorState, o, isOnOrigin) -> dispatchState(editorState, o, isOnOrigin);
    }

    private static void onHistoryChanged(EditorState state, Object o, boolean isOnOrigin) {
        ((MenuToolPanel) o).onHistoryChanged(state.getState(HistoryState.class));
    }

    private static void dispatchState(EditorState state, Object o, boolean isOnOrigin) {
        MenuToolPanel panel = (MenuToolPanel) o;
        if (state.hasState("HistoryState.UNDO") || state.hasState("HistoryState.REDO") || state.hasState("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(() -> panel.onHistoryChanged(state.getState(HistoryState.class)));
        }
    }

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
