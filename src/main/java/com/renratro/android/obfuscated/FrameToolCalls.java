/*
 * Maps editor state event names to reactions on a frame option panel and exposes them through the
 * CallRegistry getters. The static block fills only the main-thread map, so every live event
 * reaches the panel on the main thread. The init call checks which of those events have already
 * changed and posts a matching task object for each through ThreadUtils.runOnMainThread, so a
 * newly bound panel catches up. A tool stack change registers stateUpdater with addCallback(30,
 * ...), and that callback later passes the current UiStateMenu to the panel's onToolStackChanged.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FrameToolCalls implements CallRegistry {
    /**
     * Keyed by event name; nothing in this class adds entries to this map or to workerThreadCalls.
     */
    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<>();
    /**
     * Returned by getInitCall; it runs dispatchPendingUpdates.
     */
    public static Call initCall = FrameToolCalls::dispatchPendingUpdates;
    /**
     * One shared callback instance: the same reference is registered here and by
     * ToolStackUpdateTask through getStateUpdater.
     */
    public static final EditorState.CallbackAction stateUpdater = FrameToolCalls::applyMenuState;

    public static EditorState.CallbackAction getStateUpdater() {
        return stateUpdater;
    }

    /**
     * The target is cast without a check, so a target of any other type throws ClassCastException.
     */
    private static void applyMenuState(EditorState editorState, Object target) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        // The menu state is read when the callback fires, not when it was registered.
        panel.onToolStackChanged(editorState.getState(UiStateMenu.class));
    }

    /**
     * Neither the editor state nor the thread flag is used; only refresh() runs.
     */
    private static void applyFrameConfigState(EditorState editorState, Object target, boolean isWorkerThread) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        panel.refresh();
    }

    /**
     * Used for HISTORY_CREATED; unlike undo and redo, it does not call onUndoRedo.
     */
    private static void applyHistoryState(EditorState editorState, Object target, boolean isWorkerThread) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        panel.onHistoryChanged(editorState.getState(HistoryState.class));
    }

    /**
     * Handled exactly like undoHistory: apply the current history state, then call onUndoRedo().
     */
    private static void redoHistory(EditorState editorState, Object target, boolean isWorkerThread) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        panel.onHistoryChanged(editorState.getState(HistoryState.class));
        panel.onUndoRedo();
    }

    private static void undoHistory(EditorState editorState, Object target, boolean isWorkerThread) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        panel.onHistoryChanged(editorState.getState(HistoryState.class));
        panel.onUndoRedo();
    }

    /**
     * Layer-list and selected-layer events share one reaction, onLayerListChanged().
     */
    private static void applyLayerList(EditorState editorState, Object target, boolean isWorkerThread) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        panel.onLayerListChanged();
    }

    private static void applySelectedLayer(EditorState editorState, Object target, boolean isWorkerThread) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;
        panel.onLayerListChanged();
    }

    private static void onToolStackChanged(EditorState editorState, Object target, boolean isWorkerThread) {
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;

        // On a worker thread it returns before registering, so the callback is added only on the
        // main-thread path.
        if (isWorkerThread) {
            return;
        }

        editorState.addCallback(30, panel, stateUpdater);
    }

    // Replays every already changed state on the main thread.
    private static void dispatchPendingUpdates(EditorState editorState, Object target, boolean isWorkerThread) {
        // Each check is independent: if both UNDO and LAYER_LIST changed, it posts two tasks, a
        // HistoryUpdateTask and then a LayerListUpdateTask. The history task calls only
        // onHistoryChanged, not onUndoRedo.
        FrameOptionToolPanel panel = (FrameOptionToolPanel) target;

        if (editorState.isChanged("HistoryState.UNDO") ||
                editorState.isChanged("HistoryState.REDO") ||
                editorState.isChanged("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new HistoryUpdateTask(panel, editorState));
        }

        if (editorState.isChanged("LayerListSettings.LAYER_LIST") ||
                editorState.isChanged("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new LayerListUpdateTask(panel));
        }

        if (editorState.isChanged("FrameSettings.FRAME_CONFIG")) {
            ThreadUtils.runOnMainThread(new FrameConfigUpdateTask(panel));
        }

        // This path does not look at isWorkerThread; the registration happens inside the posted
        // task.
        if (editorState.isChanged("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ToolStackUpdateTask(editorState, panel));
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
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    static {

        // The keys are the same event names tested in dispatchPendingUpdates, so a live event and
        // the init replay reach the same panel methods.
        mainThreadCalls.put("FrameSettings.FRAME_CONFIG", FrameToolCalls::applyFrameConfigState);
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", FrameToolCalls::applyHistoryState);
        mainThreadCalls.put("HistoryState.REDO", FrameToolCalls::redoHistory);
        mainThreadCalls.put("HistoryState.UNDO", FrameToolCalls::undoHistory);
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", FrameToolCalls::applyLayerList);
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", FrameToolCalls::applySelectedLayer);
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", FrameToolCalls::onToolStackChanged);
    }
}
