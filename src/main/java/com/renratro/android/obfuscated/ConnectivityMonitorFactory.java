package com.renratro.android.obfuscated;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fullstory.FS;

/**
 * A factory class that produces a functional {@link ConnectivityMonitor} if the app has the
 * {@link android.Manifest.permission#ACCESS_NETWORK_STATE} permission or produces a no-op mock if
 * the app does not have the required permission.
 */
public class ConnectivityMonitorFactory implements ConnectivityMonitorProvider {
  @Override
  @NonNull
  public ConnectivityMonitor createConnectivityMonitor(
      @NonNull Context context, @NonNull ConnectivityMonitor.ConnectivityListener listener) {
    boolean hasPermission =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
      String message =
          hasPermission
              ? "ACCESS_NETWORK_STATE permission granted, registering connectivity monitor"
              : "ACCESS_NETWORK_STATE permission missing, cannot register connectivity monitor";
      FS.log_d("ConnectivityMonitor", message);
    }
    return hasPermission
        ? new DefaultConnectivityMonitor(context, listener)
        : new EmptyLifecycleListener();

  }
}
