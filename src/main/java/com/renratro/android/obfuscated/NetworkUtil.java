/*
 * Answers questions about the current connection from ConnectivityManager's active NetworkInfo.
 * Each check looks the active network up again, so no state is kept between calls. A missing
 * ConnectivityManager or no active network always reads as not connected or not blocked.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers about the active network.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // getSystemService can return null; the check turns that into "no network" instead of a
        // NullPointerException.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Same answer as isConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Both conditions must hold, so a Wi-Fi network that is still connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileDataConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * True when the active network exists but traffic is blocked for this app.
     */
    public static boolean isNetworkBlocked(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // isConnected is not checked here, so a blocked network counts whatever its connection
        // state.
        return info != null && info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
    }
}
