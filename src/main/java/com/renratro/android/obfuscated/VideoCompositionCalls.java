/*
 * Registers callbacks for VideoCompositionSettings under event names, grouped by how they are run:
 * synchronously, on the main thread or on a worker thread, plus an init call. The maps and the
 * init call are static and filled once in the static block, so every instance returns the same
 * shared maps, and the worker-thread map stays empty. Each callback casts its state argument to
 * VideoCompositionSettings and calls u0 or v0.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoCompositionCalls implements CallRegistry
{
    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls;
    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls;
    public static CallRegistry.Call initCall;

    static
    {
        synchronyCalls.put("LoadSettings.SOURCE",
                (CallRegistry.Call) (settings, editorState, force) -> applySettings(settings, editorState, force));

        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("LoadState.SOURCE_INFO",
                (CallRegistry.Call) (settings, editorState, force) -> applySourceInfo(settings, editorState, force));

        workerThreadCalls = new TreeMap<>();

        initCall = (settings, editorState, force) -> initSettings(settings, editorState, force);
    }

    private static void applySettings(EditorState settings, Object stateObj, boolean viaRequester)
    {
        VideoCompositionSettings videoCompositionSettings = (VideoCompositionSettings)stateObj;
        videoCompositionSettings.u0();
    }

    private static void applySourceInfo(EditorState settings, Object stateObj, boolean viaRequester)
    {
        VideoCompositionSettings videoCompositionSettings = (VideoCompositionSettings)stateObj;
        videoCompositionSettings.v0();
    }

    private static void initSettings(EditorState settings, Object stateObj, boolean viaRequester)
    {
        VideoCompositionSettings videoCompositionSettings = (VideoCompositionSettings)stateObj;
        // The init call replays both events if the editor state already has them.
        // LoadSettings.SOURCE runs u0 on the calling thread, while LoadState.SOURCE_INFO is posted
        // to the main thread, matching the map that holds each event.
        if (settings.hasEvent("LoadSettings.SOURCE"))
        {
            videoCompositionSettings.u0();
        }
        if (settings.hasEvent("LoadState.SOURCE_INFO"))
        {
            ThreadUtils.runOnMainThread(new SourceInfoRunnable(videoCompositionSettings));
        }
    }

    @Override
    @NonNull
    public CallRegistry.Call getInitCall()
    {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getMainThreadCalls()
    {
        return this.mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getSynchronyCalls()
    {
        return this.synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.Call> getWorkerThreadCalls()
    {
        return this.workerThreadCalls;
    }
}
