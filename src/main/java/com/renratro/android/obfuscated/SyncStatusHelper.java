/*
 * Static checks and updates used around media sync. They cover marking files as done in the sync
 * database, temperature and battery conditions, the network type allowed, and the pending photo
 * and video counts kept in SyncSetting. Each method reads or writes shared app state through the
 * Context it is given.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.PermissionCheck;

import java.util.List;

public class SyncStatusHelper {
    /**
     * Meant for a background thread, since it writes to the database once per file.
     */
    @WorkerThread
    public static void markAllComplete(@NonNull final Context context, @NonNull final List<MediaFile> imgFiles) {
        for (final MediaFile imgFile : imgFiles) {
            imgFile.fileOperation = FileOperation.None;
            imgFile.fileState = FileState.COMPLETE;
            // Each file is saved as soon as it is changed, so if a later write fails, the files
            // before it are already stored as complete.
            FileSyncDatabase.getInstance(context).insertOrUpdateFile(imgFile);
        }

        // The cancel flag is cleared only after every file has been saved.
        DownloadCancelController.getInstance().setCancelled(false);
    }

    public static boolean isHighTemperatureRecorded(@NonNull final Context context) {
        return SyncSetting.HighTemperatureRecorded.getValue(context);
    }

    /**
     * Returns true while charging whatever the level is. Otherwise the battery level read from the
     * sticky intent must be at or above level; for example, 40 passes a check for 30.
     */
    public static boolean isBatteryAtLeast(@NonNull final Context context, final int level) {
        Intent batteryIntent;
        // Registering a null receiver only returns the current sticky battery intent and does not
        // add a listener; the exported flag is passed only when the app's target passes the
        // PermissionCheck test.
        if (PermissionCheck.targetsAtLeast33(context)) {
            batteryIntent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
        } else {
            batteryIntent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        return BatteryUtils.isCharging(context) ||
                BatteryUtils.getBatteryLevel(batteryIntent) >= level;
    }

    public static boolean isConnectionAllowed(@NonNull final Context context,
                                              @NonNull final SyncConnectionType connectionType) {
        // The Wifi setting needs Wi-Fi; any other connection type accepts either Wi-Fi or mobile
        // data.
        return connectionType == SyncConnectionType.Wifi
                ? NetworkUtil.isWifiConnected(context)
                : NetworkUtil.isWifiConnected(context) || NetworkUtil.isMobileDataConnected(context);
    }

    public static int getPendingCount(@NonNull final Context context) {
        return (Integer) SyncSetting.NumberPendingPhotos.getValue(context) + (Integer) SyncSetting.NumberPendingVideos.getValue(context);
    }

    /**
     * True when either count is above zero; for example, 0 photos and 2 videos give true.
     */
    public static boolean hasPending(@NonNull final Context context) {
        final int photoCount = SyncSetting.NumberPendingPhotos.getValue(context);
        final int videoCount = SyncSetting.NumberPendingVideos.getValue(context);
        return photoCount > 0 || videoCount > 0;
    }
}
