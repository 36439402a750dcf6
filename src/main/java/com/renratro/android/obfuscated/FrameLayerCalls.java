/*
 * Maps editor event names to calls on a FrameGlLayer handle, sending each frame, crop and export
 * change to its b0 or c0 method. The synchrony map handles one event per entry, while initCall
 * runs applyAllChanges to check every pending event at once. The worker and main thread maps stay
 * empty. Both paths pair each event with the same method, so they must be changed together.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.layer.FrameGlLayer;

public class FrameLayerCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    /**
     * Passes its arguments straight to applyAllChanges, so the grouped check lives in one place.
     */
    public static Call initCall = new Call() {
        public void call(EditorState editorState, Object handle, boolean firstRun) {
            FrameLayerCalls.applyAllChanges(editorState, handle, firstRun);
        }
    };

    static {
        synchronyCalls.put("EditorSaveState.EXPORT_DONE", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((FrameGlLayer)handle).c0();
            }
        });
        synchronyCalls.put("FrameSettings.FRAME_CONFIG", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((FrameGlLayer)handle).c0();
            }
        });
        synchronyCalls.put("FrameSettings.FRAME_OPACITY", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((FrameGlLayer)handle).b0();
            }
        });
        synchronyCalls.put("FrameSettings.FRAME_SCALE", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((FrameGlLayer)handle).c0();
            }
        });
        synchronyCalls.put("TransformSettings.ASPECT", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((FrameGlLayer)handle).b0();
            }
        });
        // A crop rect change is the only event that needs both methods: b0 runs first, then c0.
        synchronyCalls.put("TransformSettings.CROP_RECT", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                FrameGlLayer frameGlLayer = (FrameGlLayer)handle;
                frameGlLayer.b0();
                frameGlLayer.c0();
            }
        });
        synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((FrameGlLayer)handle).b0();
            }
        });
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
    
    /**
     * Groups the pending events so that each method runs at most once per pass. b0 runs for
     * aspect, crop rect, crop translate or opacity; c0 runs for scale, config, crop rect or export
     * done. For example, pending ASPECT and FRAME_OPACITY give one b0 call and no c0, while a lone
     * pending CROP_RECT gives one call of each.
     */
    public static void applyAllChanges(EditorState editorState, Object handle, boolean firstRun) {
        FrameGlLayer frameGlLayer = (FrameGlLayer)handle;
        if (editorState.hasEvent("TransformSettings.ASPECT") || editorState.hasEvent("TransformSettings.CROP_RECT")
                || editorState.hasEvent("TransformSettings.CROP_RECT_TRANSLATE")
                || editorState.hasEvent("FrameSettings.FRAME_OPACITY")) {
            frameGlLayer.b0();
        }
        if (editorState.hasEvent("FrameSettings.FRAME_SCALE") || editorState.hasEvent("FrameSettings.FRAME_CONFIG")
                || editorState.hasEvent("TransformSettings.CROP_RECT")
                || editorState.hasEvent("EditorSaveState.EXPORT_DONE")) {
            frameGlLayer.c0();
        }
    }
}
