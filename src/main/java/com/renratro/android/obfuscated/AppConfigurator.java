package com.renratro.android.obfuscated;

import android.content.Context;

/**
 * Registers the sync engine's classes, which SyncWorker looks up in ClassRegistry2.
 */
public class AppConfigurator {

    public void configure(Context context) {
        ClassRegistry2 registry = ClassRegistry2.getInstance();
        registry.register(BeanKey.SYNC_WORKER_IMPLEMENTATION, SyncWorkerImplementation.class);
        registry.register(BeanKey.SYNC_CALLBACK, SyncCallback.class);
    }
}
