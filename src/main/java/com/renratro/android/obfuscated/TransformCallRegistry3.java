/*
 * Registers calls that keep a FrameToolPanel in step with the TransformSettings aspect. Three
 * static call maps and an init call are exposed through the CallRegistry getters. Only the
 * main-thread map has an entry, keyed TransformSettings.ASPECT. The init call posts a
 * FrameToolPanelUpdateTask only when that setting already exists.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformCallRegistry3 implements CallRegistry {

    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    public static Call initCall = TransformCallRegistry3::applyFrameToolInit;

    static {
        // The map entry and the init task both end in onAspectChanged, so later aspect changes
        // reach the panel the same way the initial state does.
        mainThreadCalls.put("TransformSettings.ASPECT", (editorState, panel, isInitEvent) -> applyAspectRatio(editorState, panel, isInitEvent));
    }

    private static void applyAspectRatio(EditorState editorState, Object panel, boolean isInitEvent) {
        ((FrameToolPanel) panel).onAspectChanged(editorState.getSettings(TransformSettings.class));
    }

    @SuppressWarnings("WeakerAccess")
    private static void applyFrameToolInit(EditorState editorState, Object object, boolean isInitEvent) {
        FrameToolPanel panel = (FrameToolPanel) object;
        // Apply the aspect setting on the main thread if it is already set
        if (editorState.hasSetting("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new FrameToolPanelUpdateTask(panel, editorState));
        }

    }

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        // The getters return the shared static maps themselves, so a change made through one
        // affects every instance.
        return mainThreadCalls;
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
}
