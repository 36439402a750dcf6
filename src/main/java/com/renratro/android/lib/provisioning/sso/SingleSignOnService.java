/*
 * Serves the local AuthData to other processes over Binder. onBind hands out a single binder whose
 * getAuthData builds a UnifiedSsoClient from the registry under the name
 * "UnifiedSingleSignOnProvider" and returns that client's local data for the given key.
 */
package com.renratro.android.lib.provisioning.sso;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.renratro.android.obfuscated.AuthData;
import com.renratro.android.obfuscated.ClassRegistry;

public class SingleSignOnService extends Service {

    public final SingleSignOnBinder binder = new SingleSignOnBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class SingleSignOnBinder extends SingleSignOnInterface.SingleSignOnStub {

        @Override
        public AuthData getAuthData(String appKey) throws RemoteException {
            try {
                UnifiedSsoClient client = (UnifiedSsoClient) ClassRegistry.getInstance()
                        .create("UnifiedSingleSignOnProvider");
                return client.getLocalAuthData(appKey);
            } finally {
                // Because stopSelf is in finally, the service is asked to stop after each request,
                // whether or not the lookup succeeded.
                stopSelf();
            }
        }
    }
}
