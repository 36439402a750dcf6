package com.renratro.android.obfuscated;

import android.content.Context;

import java.util.Observable;

/**
 * Carries user cancel requests (a MediaFile whose transfer should stop) to the running transfer
 * tasks. Observers are called on the notifying thread.
 */
public class CancelObservable extends Observable {
    public final Context context;

    public CancelObservable(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
