package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Set;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * One object subscribed to the editor's events, with the event table of its class. The object is
 * held weakly, so a subscriber whose object is gone does nothing. Once it is joined to its event
 * channels, the table's initial call catches the object up on the events fired so far (catchUp).
 */
public class Subscriber {
    private final WeakReference<Object> target;
    private final CallRegistry calls;
    private final StateHandler stateHandler;
    private final Set<String> eventNames;
    private volatile boolean released = false;

    /**
     * @param eventNames the events fired so far in this editor; with none fired there is nothing
     *                   to catch up on and the initial call is skipped
     */
    public Subscriber(@NonNull Object obj, @NonNull CallRegistry calls, @NonNull Set<String> eventNames,
                      @NonNull StateHandler stateHandler) {
        this.target = new WeakReference<>(obj);
        this.calls = calls;
        this.stateHandler = stateHandler;
        this.eventNames = eventNames;
    }

    /**
     * Runs the table's initial call; called once the subscriber is joined to its channels, so an
     * event fired meanwhile reaches the object through its channel if not through this call.
     */
    public void catchUp() {
        Object obj = getTarget();
        if (!eventNames.isEmpty() && obj != null) {
            calls.getInitCall().call(stateHandler, obj, false);
        }
    }

    @Nullable
    public Object getTarget() {
        return released ? null : target.get();
    }

    /**
     * True once released or once the object is gone.
     */
    public boolean isDead() {
        return released || target.get() == null;
    }

    public void callSynchrony(@NonNull String event) {
        call(calls.getSynchronyCalls().get(event));
    }

    public void callMainThread(@NonNull String event) {
        call(calls.getMainThreadCalls().get(event));
    }

    public void callWorker(@NonNull String event) {
        call(calls.getWorkerThreadCalls().get(event));
    }

    private void call(@Nullable CallRegistry.Call call) {
        Object obj = getTarget();
        if (call != null && obj != null) {
            call.call(stateHandler, obj, false);
        }
    }

    /**
     * Stops all further calls to the object.
     */
    public void release() {
        released = true;
        target.clear();
    }
}
