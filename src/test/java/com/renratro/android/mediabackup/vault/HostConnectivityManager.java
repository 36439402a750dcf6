package com.renratro.android.mediabackup.vault;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's ConnectivityManager (robolectric.properties registers this shadow) on a phone that is on a
 * validated, unmetered Wi-Fi network. As a phone does, a network callback registered while a network that
 * suits it is up hears at once, on its handler or else on a connectivity thread: onAvailable, then
 * onCapabilitiesChanged and onBlockedStatusChanged(false). Robolectric itself tells callbacks only of later
 * changes, so WorkManager never learned that a network-constrained job may run.
 */
@Implements(ConnectivityManager.class)
public class HostConnectivityManager extends ShadowConnectivityManager {

    private static final Executor CONNECTIVITY_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ConnectivityThread");
        thread.setDaemon(true);
        return thread;
    });

    /** The phone joins its Wi-Fi: the active network, its NetworkInfo and its capabilities agree. */
    static void joinWifi(ConnectivityManager manager) {
        ShadowConnectivityManager shadow = shadowOf(manager);
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_VALIDATED, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING,
                NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                NetworkCapabilities.NET_CAPABILITY_FOREGROUND, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(wifi).addCapability(capability);
        }
        shadow.setNetworkCapabilities(manager.getActiveNetwork(), wifi);
    }

    @Implementation
    @Override
    protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback,
            Handler handler) {
        super.registerNetworkCallback(request, callback, handler);
        announce(request, callback, handler);
    }

    @Implementation
    @Override
    protected void registerDefaultNetworkCallback(ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.registerDefaultNetworkCallback(callback, handler);
        announce(null, callback, handler);
    }

    private void announce(NetworkRequest request, ConnectivityManager.NetworkCallback callback, Handler handler) {
        Network network = getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : getNetworkCapabilities(network);
        if (capabilities == null || (request != null && !request.canBeSatisfiedBy(capabilities))) return;
        Runnable tell = () -> {
            if (!getNetworkCallbacks().contains(callback)) return;
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, new NetworkCapabilities(capabilities));
            callback.onBlockedStatusChanged(network, false);
        };
        if (handler != null) handler.post(tell);
        else CONNECTIVITY_THREAD.execute(tell);
    }
}
