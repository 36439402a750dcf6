package com.renratro.android.obfuscated;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renratro.android.home.sync.service.SyncWorker;

/**
 * Started-service entry point registered under R.id.sync_service: hands a sync request on to
 * SyncWorker and stops.
 */
public class SyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SyncWorker.requestSync(this, true);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
