/*
 * Registers how a cancel button reacts to editor events. Entering a tool, leaving it, and leaving
 * and reverting it each map, in the main-thread table, to a call that schedules the shared hide
 * action on the button after a delay of 30. The init call checks whether any of those three events
 * is already present in the editor state. If one is, it posts a ButtonRefreshTask to the main
 * thread, which schedules the same hide. The synchrony and worker-thread tables stay empty.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.utils.ThreadUtils;

public class CancelButtonActions implements CallRegistry {

    /**
     * One action instance is shared by every scheduled hide; it is built in a static block and
     * handed out by getHideButtonAction.
     */
    public static final EditorState.CallbackAction hideButtonAction;

    static {
        hideButtonAction = (editorState, callMe) -> hideButton(editorState, callMe);
    }

    public static EditorState.CallbackAction getHideButtonAction() {
        return hideButtonAction;
    }

    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    /**
     * Casts callMe, so any object that is not a CancelButton throws ClassCastException.
     */
    private static void hideButton(EditorState editorState, Object callMe){
        ((CancelButton) callMe).i();
    }

    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    static {
        // Keys are event name strings, and a TreeMap keeps them in sorted order.
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (Call) (editorState, callMe, caller) ->
                enterTool(editorState, callMe, caller));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (Call) (editorState, callMe, caller) ->
                leaveAndRevertTool(editorState, callMe, caller));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (Call) (editorState, callMe, caller) ->
                leaveTool(editorState, callMe, caller));
    }

    private static void enterTool(EditorState editorState, Object callMe, boolean caller){
        editorState.addDelayedCall(30, (CancelButton) callMe, hideButtonAction);
    }

    private static void leaveAndRevertTool(EditorState editorState, Object callMe, boolean caller){
        editorState.addDelayedCall(30, (CancelButton) callMe, hideButtonAction);
    }
    
    private static void leaveTool(EditorState editorState, Object callMe, boolean caller){
        editorState.addDelayedCall(30, (CancelButton) callMe, hideButtonAction);
    }

    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    public static Call initCall = (editorState, callMe, caller) ->
            updateButtonState(editorState, callMe, caller);

    private static void updateButtonState(EditorState editorState, Object callMe, boolean caller) {
        CancelButton btn = (CancelButton) callMe;
        if (editorState.hasEvent("UiStateMenu.ENTER_TOOL")
                || editorState.hasEvent("UiStateMenu.LEAVE_TOOL")
                || editorState.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new ButtonRefreshTask(editorState, btn));
        }
    }

    /**
     * Each getter returns the static map itself, so changes made through it are shared by all
     * instances.
     */
    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }
}
