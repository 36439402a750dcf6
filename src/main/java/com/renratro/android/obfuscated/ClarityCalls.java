/*
 * Maps editor event names to actions on a RoxClarityOperation handle, so the clarity pass is
 * marked dirty when the clarity setting changes. The same reaction is wired twice: initCall tests
 * the event on the editor state, while the synchrony map keys the action by event name. The worker
 * and main thread maps stay empty.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;

public class ClarityCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    /**
     * Checks the whole editor state rather than one event: it marks the operation dirty only when
     * the clarity event is pending, and otherwise does nothing.
     */
    public static Call initCall = new Call() {
        public void call(EditorState editorState, Object handle, boolean firstRun) {
            RoxClarityOperation roxClarityOperation = (RoxClarityOperation)handle;
            if (editorState.hasEvent("ColorAdjustmentSettings.CLARITY")) {
                roxClarityOperation.flagAsDirty();
            }
        }
    };

    static {
        synchronyCalls.put("ColorAdjustmentSettings.CLARITY", new Call() {
            public void call(EditorState editorState, Object handle, boolean firstRun) {
                ((RoxClarityOperation)handle).flagAsDirty();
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
}
