package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The subscribers of one event, by the thread their call runs on: the firing thread (synchrony),
 * the main thread, or a worker thread.
 */
public class EventChannel {
    @NonNull
    private final String id;
    private volatile boolean enabled = true;
    private final CopyOnWriteArrayList<Subscriber> synchrony = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Subscriber> mainThread = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Subscriber> worker = new CopyOnWriteArrayList<>();

    public EventChannel(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    /**
     * A disabled channel delivers nothing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void subscribeSynchrony(@NonNull Subscriber subscriber) {
        synchrony.addIfAbsent(subscriber);
    }

    public void subscribeMainThread(@NonNull Subscriber subscriber) {
        mainThread.addIfAbsent(subscriber);
    }

    public void subscribeWorker(@NonNull Subscriber subscriber) {
        worker.addIfAbsent(subscriber);
    }

    /**
     * Delivers the event: synchrony calls run now on this thread; main-thread calls run now when
     * this is the main thread, otherwise they are posted there; worker calls are handed to the
     * worker. Subscribers that are gone are dropped.
     */
    public void fire() {
        if (!enabled) {
            return;
        }
        synchrony.removeIf(Subscriber::isDead);
        mainThread.removeIf(Subscriber::isDead);
        worker.removeIf(Subscriber::isDead);

        for (Subscriber subscriber : synchrony) {
            subscriber.callSynchrony(id);
        }
        if (!mainThread.isEmpty()) {
            Object[] subscribers = mainThread.toArray();
            ThreadUtils.runOnMainThread(() -> {
                for (Object subscriber : subscribers) {
                    ((Subscriber) subscriber).callMainThread(id);
                }
            });
        }
        if (!worker.isEmpty()) {
            Object[] subscribers = worker.toArray();
            ThreadUtils.getWorker().post(() -> {
                for (Object subscriber : subscribers) {
                    ((Subscriber) subscriber).callWorker(id);
                }
            });
        }
    }
}
