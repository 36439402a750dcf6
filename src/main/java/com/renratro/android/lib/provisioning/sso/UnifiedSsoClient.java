/*
 * Looks up AuthData in two roles. As a requester, findAuthData walks the other installed packages,
 * and fetchAuthData binds to each package's SingleSignOnService, calls getAuthData with the
 * configured API key and blocks on a TimedTurnLock until the connection callback releases it; the
 * first non-null result wins. As a provider, getLocalAuthData answers such a call only when the
 * caller's key matches the configured "UnifiedSsoApiKey" ignoring case, and fills the record from
 * stored token settings.
 */
package com.renratro.android.lib.provisioning.sso;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedSsoSetting;
import com.renratro.android.obfuscated.AuthData;
import com.renratro.android.obfuscated.PackageUtils;
import com.renratro.android.obfuscated.RemoteConfig;
import com.renratro.android.obfuscated.TimedTurnLock;

import java.util.List;

public class UnifiedSsoClient {

    public static final Logger logger = LoggerFactory.getLogger(UnifiedSsoClient.class);

    public AuthData findAuthData(Context context) {
        List<String> packages = PackageUtils.getOtherInstalledPackages(context);
        // With no other packages there is nothing to bind to, so null is returned at once.
        if (packages.isEmpty()) {
            return null;
        }

        AuthData authData = null;
        for (String packageName : packages) {
            try {
                authData = fetchAuthData(context, packageName);
                if (authData != null) {
                    break;
                }
            } catch (Exception e) {
                logger.warn("Unable to fetch authentication data from %s", e, packageName);
            }
        }
        return authData;
    }

    public AuthData getLocalAuthData(String appKey) {
        String expectedKey = RemoteConfig.getInstance().get("UnifiedSsoApiKey", String.class, null);
        // A missing configured key rejects every request, as does any mismatch; for example "AbC"
        // matches a configured "abc", while a null appKey never matches.
        if (expectedKey == null || !expectedKey.equalsIgnoreCase(appKey)) {
            return null;
        }

        AuthData authData = new AuthData();
        authData.hubAccessToken = (String) UnifiedSsoSetting.HUB_accessToken.getValue();
        authData.hubRefreshToken = (String) UnifiedSsoSetting.HUB_refreshToken.getValue();
        authData.accessToken = (String) UnifiedSsoSetting.accessToken.getValue();
        authData.refreshToken = (String) UnifiedSsoSetting.refreshToken.getValue();
        authData.photosAccessToken = (String) UnifiedSsoSetting.PHOTOS_accessToken.getValue();
        authData.photosRefreshToken = (String) UnifiedSsoSetting.PHOTOS_refreshToken.getValue();
        return authData;
    }

    public final AuthData fetchAuthData(Context context, String packageName) throws Exception {
        // Rejected on the main thread because the result arrives through onServiceConnected, which
        // Android runs on that thread while this method waits on the lock below.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }

        // One-element arrays let the anonymous callback hand back a result or an exception, since
        // captured locals must be effectively final.
        final AuthData[] results = new AuthData[1];
        final Exception[] errors = new Exception[1];
        final TimedTurnLock lock = new TimedTurnLock();
        ServiceConnection serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                try {
                    SingleSignOnInterface bs = SingleSignOnInterface.SingleSignOnStub.asInterface(binder);
                    String apiKey = RemoteConfig.getInstance().get("UnifiedSsoApiKey", String.class, null);
                    results[0] = bs.getAuthData(apiKey);
                } catch (Exception e) {
                    errors[0] = e;
                } finally {
                    // Releasing the lock in finally frees the waiting caller whether the remote
                    // call returned or threw.
                    lock.expire();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // A lost connection also releases the waiter; results[0] is then still null, so
                // null is returned.
                lock.expire();
            }

        };
        try {
            Intent intent = new Intent();
            // The target is this same service class name inside the other package, so only
            // packages that contain it can answer.
            intent.setClassName(packageName, SingleSignOnService.class.getName());
            // If bindService returns false, nothing waits and null is returned; an error captured
            // by the callback is rethrown to the caller.
            if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                lock.waitForTurn();
                if (errors[0] != null) {
                    throw errors[0];
                }
            }
            return results[0];
        } finally {
            try {
                // Unbinding runs even after a failed bind, and any exception from it is swallowed
                // so it cannot mask the result or the original error.
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
