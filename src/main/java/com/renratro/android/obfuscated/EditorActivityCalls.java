package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Static event table for EditorActivity, keyed by event name: the menu's save, close, accept and
 * cancel clicks, the next initial tool once the editor is ready or a tool is left, and the error
 * popup for a source that cannot be loaded. Every handler runs on the main thread and casts its
 * target to EditorActivity.
 */
public class EditorActivityCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        mainThreadCalls.put("UiStateMenu.SAVE_CLICKED", (editorState, o, isOnOrigin) -> onSaveClicked(editorState, o, isOnOrigin));
        mainThreadCalls.put("UiStateMenu.CLOSE_CLICKED", (editorState, o, isOnOrigin) -> onCloseClicked(editorState, o, isOnOrigin));
        // Accept keeps the tool's changes, cancel reverts them; both leave the tool.
        mainThreadCalls.put("UiStateMenu.ACCEPT_CLICKED", (editorState, o, isOnOrigin) -> onAcceptClicked(editorState, o, isOnOrigin));
        mainThreadCalls.put("UiStateMenu.CANCEL_CLICKED", (editorState, o, isOnOrigin) -> onCancelClicked(editorState, o, isOnOrigin));
        mainThreadCalls.put("EditorShowState.IS_READY", (editorState, o, isOnOrigin) -> onNextTool(editorState, o, isOnOrigin));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (editorState, o, isOnOrigin) -> onNextTool(editorState, o, isOnOrigin));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (editorState, o, isOnOrigin) -> onNextTool(editorState, o, isOnOrigin));
        mainThreadCalls.put("LoadState.SOURCE_IS_BROKEN", (editorState, o, isOnOrigin) -> onSourceBroken(editorState, o, isOnOrigin));
        // initCall catches up on readiness and a broken source when the activity subscribes after
        // they were fired.
        initCall = (editorState, o, isOnOrigin) -> dispatchState(editorState, o, isOnOrigin);
    }

    private static void onSaveClicked(EditorState state, Object o, boolean isOnOrigin) {
        ((EditorActivity) o).startExportTaskIfAllowed();
    }

    private static void onCloseClicked(EditorState state, Object o, boolean isOnOrigin) {
        ((EditorActivity) o).onCloseClicked();
    }

    private static void onAcceptClicked(EditorState state, Object o, boolean isOnOrigin) {
        state.getState(UiStateMenu.class).popTool(false);
    }

    private static void onCancelClicked(EditorState state, Object o, boolean isOnOrigin) {
        state.getState(UiStateMenu.class).popTool(true);
    }

    private static void onNextTool(EditorState state, Object o, boolean isOnOrigin) {
        ((EditorActivity) o).showNextInitialTool();
    }

    private static void onSourceBroken(EditorState state, Object o, boolean isOnOrigin) {
        ((EditorActivity) o).showLoadingErrorDialogIfNecessary();
    }

    private static void dispatchState(EditorState state, Object o, boolean isOnOrigin) {
        final EditorActivity activity = (EditorActivity) o;
        if (state.hasState("EditorShowState.IS_READY")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                @Override
                public void run() {
                    activity.showNextInitialTool();
                }
            });
        }
        if (state.hasState("LoadState.SOURCE_IS_BROKEN")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                @Override
                public void run() {
                    activity.showLoadingErrorDialogIfNecessary();
                }
            });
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
