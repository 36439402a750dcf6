package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event table of the overlay list's rows (OverlayViewHolder): a new overlay, a new blend mode or
 * an undo step updates the row, on the main thread.
 */
public class OverlayViewHolderFactory implements CallRegistry {
    public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();

    public static final TreeMap<String, CallRegistry.Call> mainThreadCalls;

    static {
        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("OverlaySettings.BACKDROP", OverlayViewHolderFactory::refresh);
        mainThreadCalls.put("OverlaySettings.BLEND_MODE", OverlayViewHolderFactory::refresh);
        mainThreadCalls.put("OverlaySettings.STATE_REVERTED", OverlayViewHolderFactory::refresh);
    }

    public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<>();

    /**
     * A row subscribed after one of the events fired is brought up to date on the main thread.
     */
    @NonNull
    public static CallRegistry.Call initCall = OverlayViewHolderFactory::refreshIfFired;

    /**
     * The holder must be an OverlayViewHolder, or the cast throws ClassCastException.
     */
    private static void refresh(EditorState e, Object holder, boolean up) {
        ((OverlayViewHolder) holder).onValueChanged(e.getStateModel(OverlaySettings.class));
    }

    private static void refreshIfFired(EditorState e, Object holder, boolean up) {
        OverlayViewHolder viewHolder = (OverlayViewHolder) holder;
        if (e.hasEvent("OverlaySettings.BACKDROP")
                || e.hasEvent("OverlaySettings.BLEND_MODE")
                || e.hasEvent("OverlaySettings.STATE_REVERTED")) {
            // The model is read when the runnable runs, not when it is posted.
            ThreadUtils.runOnMainThread(() -> viewHolder.onValueChanged(e.getStateModel(OverlaySettings.class)));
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
