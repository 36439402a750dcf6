/*
 * Registers how TransformSettings reacts to the LoadState.SOURCE_INFO event: a main-thread call
 * keyed by that name, plus an init call that applies it only if the editor state already holds
 * that event. Both read the LoadState from the EditorState and pass it to
 * TransformSettings.applySourceInfo; the target is cast to TransformSettings, so any other target
 * throws ClassCastException. The synchrony and worker-thread maps stay empty, and isRedo is
 * ignored.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Forwards the "LoadState.SOURCE_INFO" call to {@link TransformSettings}.
 */
public class TransformCallRegistry implements CallRegistry {

    private static final String PRE = "LoadState.";
    /**
     * Static, so all instances share these maps; TreeMap keeps the keys sorted.
     */
    public final static TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public final static TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();

    static {
        // The key is "LoadState." + "SOURCE_INFO", the same name applySourceInfoIfRequested checks
        // with hasEvent.
        mainThreadCalls.put(PRE + "SOURCE_INFO", TransformCallRegistry::applySourceInfo);
    }

    public final static TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    /**
     * Public and non-final, so it can be replaced; getInitCall returns whatever it holds at the
     * time.
     */
    public static Call initCall = TransformCallRegistry::applySourceInfoIfRequested;

    private static void applySourceInfo(EditorState editorState, Object target, boolean isRedo) {
        ((TransformSettings) target).applySourceInfo(editorState.getState(LoadState.class));
    }

    private static void applySourceInfoIfRequested(EditorState editorState, Object target, boolean isRedo) {
        final TransformSettings transformSettings = ((TransformSettings) target);

        if (editorState.hasEvent(PRE + "SOURCE_INFO")) {
            // Posted with ThreadUtils.runOnMainThread instead of running directly, so
            // applySourceInfo runs on the main thread here as well.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                @Override
                public void run() {
                    transformSettings.applySourceInfo(editorState.getState(LoadState.class));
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
