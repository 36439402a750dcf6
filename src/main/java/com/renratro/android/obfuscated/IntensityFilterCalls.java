/*
 * Registers the callbacks that push filter settings to an image filter view holder when the filter
 * intensity event fires, keyed by event name in per-thread tables. The main-thread table maps that
 * event to a call that passes the current FilterSettings straight to the holder. The init call
 * instead checks whether the editor state holds the event and, only then, queues an
 * IntensityUpdateRunnable through ThreadUtils.runOnMainThread. The synchrony and worker-thread
 * tables stay empty.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

public class IntensityFilterCalls implements CallRegistry {
    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();

    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls;
    static {

        mainThreadCalls = new TreeMap<>();

        // The holder argument must be an ImageFilterViewHolder; any other object makes the cast
        // throw ClassCastException.
        mainThreadCalls.put("FilterSettings.INTENSITY", (down, holder, up) ->
                applyIntensity(down, holder, up));
    }

    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<>();


    @NonNull
    public static CallRegistry.Call initCall;
    static {


        initCall = (down, holder, up) -> applyIntensityOnMainThread(down, holder, up);
    }

    private static void applyIntensity(
            EditorState e,
            Object holder,
            boolean up) {
        ((ImageFilterViewHolder) holder).onValueChanged(e.getStateModel(FilterSettings.class));
    }

    private static void applyIntensityOnMainThread(
            EditorState e,
            Object holder,
            boolean up) {
        ImageFilterViewHolder viewHolder = (ImageFilterViewHolder) holder;

        // Without the intensity event in the state nothing is scheduled.
        if (e.containsEvent("FilterSettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new IntensityUpdateRunnable(viewHolder, e));
        }
    }



    @NonNull
    @Override
    public CallRegistry.Call getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, CallRegistry.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, CallRegistry.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
