package com.renratro.android.obfuscated;

import android.content.Context;

import java.util.Observable;

/**
 * Publishes OperationProgress updates of uploads and downloads to the screens and the badge.
 * Observers are called on the notifying thread.
 */
public class SyncProgressObservable extends Observable {
    public final Context context;

    public SyncProgressObservable(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
