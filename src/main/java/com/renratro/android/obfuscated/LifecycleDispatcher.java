/*
 * Tracks listener items weakly, replays the current lifecycle state to each newly added item, and
 * broadcasts start, stop and destroy to every tracked item.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class LifecycleDispatcher implements ItemListener {

    /**
     * Weak keys let an item be garbage collected without onRemoved ever being called.
     */
    public final Set<Item> listeners = Collections.newSetFromMap(new WeakHashMap<>());
    public boolean started;
    public boolean destroyed;

    @Override
    public void onRemoved(@NonNull Item item) {
        listeners.remove(item);
    }

    @Override
    public void onAdded(@NonNull Item item) {
        listeners.add(item);
        // Destroyed takes priority over started, so a late item gets onDestroy even while started
        // is still true, and an item added before any start gets onStop.
        if (destroyed) {
            item.onDestroy();
        } else if (started) {
            item.onStart();
        } else {
            item.onStop();
        }
    }
    
    public void markDestroyed() {
        destroyed = true;
        for (Item listener : Utils.getSnapshot(listeners)) {
            listener.onDestroy();
        }
    }

    public void dispatchStart() {
        started = true;
        for (Item listener : Utils.getSnapshot(listeners)) {
            listener.onStart();
        }
    }

    public void dispatchStop() {
        started = false;
        for (Item listener : Utils.getSnapshot(listeners)) {
            listener.onStop();
        }
    }
}
