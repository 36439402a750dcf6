/*
 * Decides whether a media backup sync may start, checking a previous cloud storage failure, media
 * permission, photo and video toggles, network type and battery level. Each failure inside
 * startSyncIfConstraintsMet stores a result code in LatestSyncStartRequestResult, logs it and
 * reports a pause reason through UploadAnalytics. True is returned only when every check passes,
 * after cloud storage info is refreshed. The SyncStartRequested local broadcast is sent before the
 * checks and again after each failure, once the result has been stored.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

public class SyncStarter {
    public final Logger log;
    public Context appContext;
    /**
     * True makes tryStartSync skip the cloud storage exceeded check.
     */
    public final boolean scheduled;

    public SyncStarter(boolean scheduled) {
        this.log = LoggerFactory.getLogger(SyncStarter.class);
        // Fetched once from ServiceLocator under the "AppContext" key and used for all settings,
        // permission and network calls.
        this.appContext = (Context)ServiceLocator.getInstance().get("AppContext");
        this.scheduled = scheduled;
    }

    public final boolean startSyncIfConstraintsMet() {
        this.log.d("Checking sync constraints...");
        // Sent before any check; the same intent is sent again after each failed check.
        Intent startRequestedIntent = new Intent("com.renratro.android.home.intent.sync.action.SyncStartRequested");
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(startRequestedIntent);
        this.log.d("Requested to start sync. Checking if there are items for backup");
        // Missing media access turns both photo and video backup off below, whatever the settings
        // say.
        boolean storagePermissionMissing = !PermissionCheck.checkMediaAccess(this.appContext);
        boolean enableBackupPhotos = (Boolean)SyncDeviceSetting.BackupPhotosEnabled.getValue(this.appContext) && !storagePermissionMissing;
        boolean enableBackupVideos = (Boolean)SyncDeviceSetting.BackupVideosEnabled.getValue(this.appContext) && !storagePermissionMissing;
        int result;
        if (!enableBackupPhotos && !enableBackupVideos) {
            // 20 when permission is missing, 30 when both toggles are simply off; the analytics
            // reason is "NoPermission" in both cases.
            result = storagePermissionMissing ? 20 : 30;
            SyncSetting.LatestSyncStartRequestResult.setValue(this.appContext, result);
            LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(startRequestedIntent);
            this.log.info("All Photo/Video are turned off or has no permission");
            UploadAnalytics.sendUploadPausedByError(this.appContext, "NoPermission");
            return false;
        } else {
            boolean hasAllowedConnection;
            // Connection type Any accepts any connected network; every other type requires Wi-Fi.
            if ((SyncConnectionType)SyncDeviceSetting.BackupConnectionType.getValue(this.appContext) == SyncConnectionType.Any) {
                hasAllowedConnection = NetworkUtil.isConnected(this.appContext);
            } else {
                hasAllowedConnection = NetworkUtil.isWifiConnected(this.appContext);
            }

            // Network is checked before battery when reporting: if both fail, only the network
            // result 10 is stored and battery 110 is not.
            boolean isAboveBatteryThreshold = SyncStatusHelper.isBatteryAtLeast(this.appContext, (Integer)SyncDeviceSetting.BackupBatteryThreshold.getValue(this.appContext));
            if (hasAllowedConnection && isAboveBatteryThreshold) {
                // Cloud storage info is refreshed only on this success path, with a new
                // MediaFileSyncClient each time.
                MediaFileSyncHelper.updateCloudStorageInfo(this.appContext, new MediaFileSyncClient(this.appContext));
                this.log.info("All conditions passed. Sync can proceed.");
                return true;
            } else {
                if (!hasAllowedConnection) {
                    this.log.warn("Unable to start sync. Network Pending");
                    SyncSetting.LatestSyncStartRequestResult.setValue(this.appContext, 10);
                    UploadAnalytics.sendUploadPausedByError(this.appContext, "NetworkPending");
                } else {
                    this.log.warn("Unable to start sync. Battery Low");
                    SyncSetting.LatestSyncStartRequestResult.setValue(this.appContext, 110);
                    UploadAnalytics.sendUploadPausedByError(this.appContext, "BatteryLow");
                }

                LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(startRequestedIntent);
                return false;
            }
        }
    }

    public boolean tryStartSync() {
        // Manual starts are refused while the last sync ended with CloudStorageExceeded; this path
        // stores no result code and sends no broadcast, and scheduled starts skip it.
        if (!this.scheduled && SyncSetting.LastSyncResult.getValue(this.appContext) == SyncResult.CloudStorageExceeded) {
            this.log.info("Sync not started. Last sync exceeded cloud storage capacity");
            UploadAnalytics.sendBackupFailed(this.appContext);
            return false;
        } else {
            return this.startSyncIfConstraintsMet();
        }
    }
}
