/*
 * Maps editor events to updates on a TextOptionToolPanel, which run at once, on the main thread,
 * or through editorState.schedule with the value 30. Touch end and text config are in the
 * synchrony map; double tap, history, layer list and tool stack changes are in the main thread
 * map; the worker map stays empty. initCall covers the same events except double tap in one pass,
 * and posts the main-thread ones itself through ThreadUtils.runOnMainThread. The two shared
 * CallbackActions read UiStateMenu when they are invoked, not when they are scheduled.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextOptionCalls implements CallRegistry {
    /**
     * A single shared instance, so initCall and the synchrony entry both schedule the same action
     * object.
     */
    public static final EditorState.CallbackAction touchEndAction = new EditorState.CallbackAction<TextOptionToolPanel>() {
        public void invoke(EditorState editorState, TextOptionToolPanel textOptionToolPanel) {
            textOptionToolPanel.onLayerTouchEnd(editorState.getStateModel(UiStateMenu.class));
        }
    };
    public static final EditorState.CallbackAction toolStackAction = new EditorState.CallbackAction<TextOptionToolPanel>() {
        public void invoke(EditorState editorState, TextOptionToolPanel textOptionToolPanel) {
            textOptionToolPanel.onToolStackChanged(editorState.getStateModel(UiStateMenu.class));
        }
    };
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    /**
     * Checks each pending event group on the calling thread. The config update runs here directly,
     * while history, layer list and tool stack handling move to the main thread.
     */
    public static Call initCall = new Call() {
        public void call(final EditorState editorState, Object handle, boolean firstRun) {
            final TextOptionToolPanel textOptionToolPanel = (TextOptionToolPanel)handle;
            // Schedules touchEndAction with 30, the same as the synchrony entry for this event.
            if (editorState.hasEvent("EditorShowState.LAYER_TOUCH_END")) {
                editorState.schedule(30, textOptionToolPanel, TextOptionCalls.touchEndAction);
            }
            if (editorState.hasEvent("TextLayerSettings.CONFIG")) {
                textOptionToolPanel.updateOptionStates();
            }
            // Any of the three history events results in a single call to onHistoryChanged, not one per event.
            if (editorState.hasEvent("HistoryState.UNDO") || editorState.hasEvent("HistoryState.REDO") || editorState.hasEvent("HistoryState.HISTORY_CREATED")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                    public void run() {
                        textOptionToolPanel.onHistoryChanged(editorState.getStateModel(HistoryState.class));
                    }
                });
            }
            if (editorState.hasEvent("LayerListSettings.LAYER_LIST") || editorState.hasEvent("LayerListSettings.SELECTED_LAYER")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                    public void run() {
                        textOptionToolPanel.onLayerListChanged();
                    }
                });
            }
            // The main thread map entry schedules directly, but this path first posts to the main
            // thread and schedules from there. Both use toolStackAction; here it is fetched
            // through getToolStackAction.
            if (editorState.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                    public void run() {
                        editorState.schedule(30, textOptionToolPanel, getToolStackAction());
                    }
                });
            }
        }
    };

    static {
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                editorState.schedule(30, (TextOptionToolPanel)handle, TextOptionCalls.touchEndAction);
            }
        });
        synchronyCalls.put("TextLayerSettings.CONFIG", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((TextOptionToolPanel)handle).updateOptionStates();
            }
        });
        // initCall has no check for this event, so it appears only in this map.
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((TextOptionToolPanel)handle).onLayerDoubleTapped();
            }
        });
        // The three history keys share one body, so each of them calls onHistoryChanged with the
        // current HistoryState.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((TextOptionToolPanel)handle).onHistoryChanged(editorState.getStateModel(HistoryState.class));
            }
        });
        mainThreadCalls.put("HistoryState.REDO", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((TextOptionToolPanel)handle).onHistoryChanged(editorState.getStateModel(HistoryState.class));
            }
        });
        mainThreadCalls.put("HistoryState.UNDO", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((TextOptionToolPanel)handle).onHistoryChanged(editorState.getStateModel(HistoryState.class));
            }
        });
        // A layer list change and a selected layer change both refresh the panel through
        // onLayerListChanged.
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((TextOptionToolPanel)handle).onLayerListChanged();
            }
        });
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((TextOptionToolPanel)handle).onLayerListChanged();
            }
        });
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                editorState.schedule(30, (TextOptionToolPanel)handle, TextOptionCalls.toolStackAction);
            }
        });
    }

    /**
     * Returns the same toolStackAction instance that the main thread map entry uses; initCall
     * calls this inside its main-thread task.
     */
    public static EditorState.CallbackAction getToolStackAction() {
        return toolStackAction;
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

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }
}
