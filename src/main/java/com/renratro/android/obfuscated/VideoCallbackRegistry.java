/*
 * Maps editor event names to callbacks on a RoxVideoCompositionOperation; each callback casts the
 * received object and calls one of its methods. The events are split into three static sorted maps
 * handed out by the CallRegistry getters: synchronous, main-thread and worker-thread. The same
 * event may appear in more than one map. initCall calls F() only if the editor state already has
 * the LoadSettings.SOURCE event. Every callback fails with ClassCastException if it is passed
 * anything other than a RoxVideoCompositionOperation.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation;

public class VideoCallbackRegistry implements CallRegistry {
    /**
     * Passed to postDelayed by onExportDoneDeferred, so x() runs on the operation only after the
     * delay rather than directly after export.
     */
    public static final EditorState.CallbackAction releaseCall = (editorState, obj) -> {
        releaseOperation(editorState, obj);
    };
    public static final TreeMap<String, CallRegistry.Call> synchronousCalls = new TreeMap<>();
    /**
     * Nothing in this class puts entries here, so getMainThreadCalls returns an empty map unless
     * other code adds some.
     */
    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.Call> backgroundCalls = new TreeMap<>();
    /**
     * Not final, unlike the maps, so it can be reassigned at runtime.
     */
    public static CallRegistry.Call initCall = (editorState, obj, z) -> {
        onInitSource(editorState, obj, z);
    };

    static {
        // EXPORT_START, SEEK_START, SEEK_STOP, VIDEO_START, VIDEO_STOP and this EXPORT_DONE entry
        // all call v(); EXPORT_START also calls A() after it.
        synchronousCalls.put("EditorSaveState.EXPORT_DONE", (editorState, obj, z) -> {
            onExportDone(editorState, obj, z);
        });
        synchronousCalls.put("EditorSaveState.EXPORT_START", (editorState2, obj2, z2) -> {
            onExportStart(editorState2, obj2, z2);
        });
        // Calls F() unconditionally, whereas initCall calls it only when this same event name is
        // present in the editor state.
        synchronousCalls.put("LoadSettings.SOURCE", (editorState3, obj3, z3) -> {
            loadSource(editorState3, obj3, z3);
        });
        synchronousCalls.put("VideoState.REQUEST_NEXT_FRAME", (editorState4, obj4, z4) -> {
            onRequestNextFrame(editorState4, obj4, z4);
        });
        synchronousCalls.put("VideoState.SEEK_START", (editorState5, obj5, z5) -> {
            onSeekStart(editorState5, obj5, z5);
        });
        synchronousCalls.put("VideoState.SEEK_STOP", (editorState6, obj6, z6) -> {
            onSeekStop(editorState6, obj6, z6);
        });
        synchronousCalls.put("VideoState.VIDEO_START", (editorState7, obj7, z7) -> {
            onVideoStart(editorState7, obj7, z7);
        });
        synchronousCalls.put("VideoState.VIDEO_STOP", (editorState8, obj8, z8) -> {
            onVideoStop(editorState8, obj8, z8);
        });
        // EXPORT_DONE is registered here too: besides the synchronous v() call, the worker map
        // defers x() through onExportDoneDeferred.
        backgroundCalls.put("EditorSaveState.EXPORT_DONE", (editorState9, obj9, z9) -> {
            onExportDoneDeferred(editorState9, obj9, z9);
        });
        backgroundCalls.put("EditorShowState.RESUME", (editorState10, obj10, z10) -> {
            onEditorResume(editorState10, obj10, z10);
        });
        backgroundCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (editorState11, obj11, z11) -> {
            onVideoListChanged(editorState11, obj11, z11);
        });
    }

    private static void releaseOperation(EditorState editorState, Object obj) {
        ((RoxVideoCompositionOperation) obj).x();
    }

    private static void onExportDone(EditorState editorState, Object obj, boolean history) {
        ((RoxVideoCompositionOperation) obj).v();
    }

    public static void onEditorResume(EditorState editorState, Object obj, boolean history) {
        ((RoxVideoCompositionOperation) obj).w();
    }

    public static void onVideoListChanged(EditorState editorState, Object obj, boolean history) {
        ((RoxVideoCompositionOperation) obj).B();
    }

    public static void onInitSource(EditorState editorState, Object obj, boolean z) {
        RoxVideoCompositionOperation roxVideoCompositionOperation = (RoxVideoCompositionOperation) obj;
        if (editorState.hasEvent("LoadSettings.SOURCE")) {
            roxVideoCompositionOperation.F();
        }
    }

    private static void onExportStart(EditorState editorState, Object obj, boolean z) {
        RoxVideoCompositionOperation roxVideoCompositionOperation = (RoxVideoCompositionOperation) obj;
        roxVideoCompositionOperation.v();
        roxVideoCompositionOperation.A();
    }

    private static void loadSource(EditorState editorState, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).F();
    }

    private static void onRequestNextFrame(EditorState editorState, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).z();
    }

    private static void onSeekStart(EditorState editorState, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).v();
    }

    private static void onSeekStop(EditorState editorState, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).v();
    }

    private static void onVideoStart(EditorState editorState, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).v();
    }

    public static void onVideoStop(EditorState editorState, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).v();
    }

    /**
     * The delay argument is 1000, and releaseCall receives the same operation. The cast happens
     * before posting, so a wrong type fails here rather than when the delayed call runs.
     */
    public static void onExportDoneDeferred(EditorState editorState, Object obj, boolean z) {
        editorState.postDelayed(1000, (RoxVideoCompositionOperation) obj, releaseCall);
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getSynchronyCalls() {
        return synchronousCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
        return backgroundCalls;
    }

    @Override
    @NonNull
    public CallRegistry.Call getInitCall() {
        return initCall;
    }
}
