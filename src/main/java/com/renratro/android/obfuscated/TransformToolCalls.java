/*
 * Links transform setting events to a transform panel: main-thread calls refresh the aspect
 * selection or the flip option when those events fire. The init call checks which of the two
 * events has already changed and posts a matching task for each through
 * ThreadUtils.runOnMainThread. Nothing in this class adds entries to the synchrony or worker maps.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformToolCalls implements CallRegistry {
    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<>();
    /**
     * Returned by getInitCall. Its two checks run independently, so if both ASPECT and
     * HORIZONTAL_FLIP changed, two tasks are posted, the flip task first.
     */
    public static Call initCall = TransformToolCalls::dispatchTransformUpdates;

    /**
     * The editor state and thread flag are unused; the cast throws ClassCastException if the
     * target is not a TransformToolPanel.
     */
    private static void applyAspect(EditorState editorState, Object target, boolean isWorkerThread) {
        TransformToolPanel panel = (TransformToolPanel) target;
        panel.updateAspectSelection();
    }

    private static void applyHorizontalFlip(EditorState editorState, Object target, boolean isWorkerThread) {
        TransformToolPanel panel = (TransformToolPanel) target;
        panel.updateFlipOption();
    }

    // Replays every already changed state on the main thread.
    private static void dispatchTransformUpdates(EditorState editorState, Object target, boolean isWorkerThread) {
        TransformToolPanel panel = (TransformToolPanel) target;

        if (editorState.isChanged("TransformSettings.HORIZONTAL_FLIP")) {
            ThreadUtils.runOnMainThread(new FlipUpdateTask(panel));
        }


        if (editorState.isChanged("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new AspectUpdateTask(panel));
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
        // The keys are the same event names tested in dispatchTransformUpdates, so a live event
        // and the init replay call the same panel method.
        mainThreadCalls.put("TransformSettings.ASPECT", TransformToolCalls::applyAspect);
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", TransformToolCalls::applyHorizontalFlip);
    }
}
