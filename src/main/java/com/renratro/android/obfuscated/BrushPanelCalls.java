/*
 * Registers how a brush tool panel reacts to named editor state events, keyed by strings such as
 * "HistoryState.UNDO". Three sorted maps hold the per-event handlers for synchronous, main-thread
 * and worker-thread dispatch, and the worker map stays empty. The init call checks which events
 * have already changed and replays the matching panel updates. Every handler casts its target to
 * BrushToolPanel, so only that panel may be passed.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class BrushPanelCalls implements CallRegistry {
    /**
     * Shared by the synchronous touch-end handler and the init dispatch, so both update the panel
     * with the current UiStateMenu model after the delay.
     */
    public static final EditorState.CallbackAction menuStateCallback = (editorState, panel) -> {
        ((BrushToolPanel) panel).onLayerTouchEnd(editorState.getStateModel(UiStateMenu.class));
    };

    public static final TreeMap<String, Call> synchronousCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls;
    /**
     * Left empty, so no event is handled on a worker thread.
     */
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    public static Call initCall = (editorState, panel, isInterested) -> {
        dispatchStateChanges(editorState, panel, isInterested);
    };

    static {
        synchronousCalls.put(
                "EditorShowState.LAYER_TOUCH_END",
                (Call) (editorState, panel, isInterested) -> {
                    // Defers the menu update through runDelayed with 30 instead of running it at
                    // once; runDelayed decides the unit of 30.
                    editorState.runDelayed(30, (BrushToolPanel) panel, menuStateCallback);
                });

        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("BrushSettings.COLOR", (Call) (editorState, panel, isInterested) -> {
            ((BrushToolPanel) panel).onBrushColorChanged();
        });

        // The three history events share one handler, and each passes the current HistoryState
        // model.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (Call) (editorState, panel, isInterested) -> {
            ((BrushToolPanel) panel).onHistoryChanged(editorState.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("HistoryState.REDO", (Call) (editorState, panel, isInterested) -> {
            ((BrushToolPanel) panel).onHistoryChanged(editorState.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("HistoryState.UNDO", (Call) (editorState, panel, isInterested) -> {
            ((BrushToolPanel) panel).onHistoryChanged(editorState.getStateModel(HistoryState.class));
        });

        // Both layer list events trigger the same panel refresh.
        mainThreadCalls.put(
                "LayerListSettings.LAYER_LIST",
                (Call) (editorState, panel, isInterested) -> {
                    ((BrushToolPanel) panel).onLayerListChanged();
                });
        mainThreadCalls.put(
                "LayerListSettings.SELECTED_LAYER",
                (Call) (editorState, panel, isInterested) -> {
                    ((BrushToolPanel) panel).onLayerListChanged();
                });
    }


    @Override @NonNull public Call getInitCall() {
        return initCall;
    }

    /**
     * Mirrors the maps above at init time. Each changed event group posts one refresher task to
     * the main thread, so if both layer list keys changed, only one LayerListRefresher is posted.
     * The touch-end event goes through runDelayed, as in the synchronous map, rather than to the
     * main thread.
     */
    private static void dispatchStateChanges(EditorState editorState, Object target, boolean isInterested) {
        BrushToolPanel panel = (BrushToolPanel) target;

        if (editorState.hasChanged("LayerListSettings.LAYER_LIST")
                || editorState.hasChanged("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new LayerListRefresher(panel));
        }

        if (editorState.hasChanged("HistoryState.UNDO")
                || editorState.hasChanged("HistoryState.REDO")
                || editorState.hasChanged("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new HistoryRefresher(panel, editorState));
        }
        if (editorState.hasChanged("EditorShowState.LAYER_TOUCH_END")) {
            editorState.runDelayed(30, panel, menuStateCallback);
        }
        if (editorState.hasChanged("BrushSettings.COLOR")) {
            ThreadUtils.runOnMainThread(new ColorRefresher(panel));
        }
    }

    @Override @NonNull public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override @NonNull public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override @NonNull public Map<String, Call> getSynchronyCalls() {
        return synchronousCalls;
    }
}
