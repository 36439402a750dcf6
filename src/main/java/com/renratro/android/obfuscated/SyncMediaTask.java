/*
 * Runs a media backup and then a media scan of the storage path. startSync lists the media files
 * and, only for the backup direction, picks photo and video types from the flag bits. It then runs
 * one of two backup implementations, reports the outcome to the callback and records completion
 * settings. Any other direction skips the backup. The scan in the finally block runs whether the
 * backup succeeds or throws, and cancelSync runs the same scan in cancel mode.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class SyncMediaTask implements SyncOperation {

    public final SyncCallback callback;
    public final Logger logger = LoggerFactory.getLogger(SyncMediaTask.class);
    public final int syncFlags;

    public SyncMediaTask(int syncFlags, @NonNull SyncCallback callback) {
        this.syncFlags = syncFlags;
        this.callback = callback;
    }

    @Override
    public void startSync(Context context, SyncDirection syncDirection) throws GeneralSecurityException, IOException {
        MediaFileSyncClient client = new MediaFileSyncClient(context);
        try {
            // Captured once before listing, so whichever backup path runs gets the same start
            // time.
            long curTime = System.currentTimeMillis();
            List<MediaFile> medias = new MediaFileLister(context, client).getMediaFiles();
            // The stored last start-request result counts as requested only when it equals 150
            // exactly.
            boolean requested = ((Integer)SyncSetting.LatestSyncStartRequestResult.getValue(context)).intValue() == 150;

            // Only backups are handled here
            if (syncDirection == SyncDirection.Backup) {

                // With neither flag bit set, the list stays empty and is still passed to the
                // backup.
                List<MediaType> backupTypes = new ArrayList<>(2);
                if (BitFlags.hasFirstFlag(syncFlags)) {
                    backupTypes.add(MediaType.Photo);
                }
                if (BitFlags.hasSecondFlag(syncFlags)) {
                    backupTypes.add(MediaType.Video);
                }

                boolean backupSuccess;
                // The backup kind depends on the stored file count, limited media access and the last start request result
                if (FileSyncDatabase.getInstance(context).countFiles() == 0 || (PermissionCheck.isLimitedAccess() && !requested)) {
                    backupSuccess = new AsyncFileBackup(context, new MediaFileSyncClient(context, true), callback).startBackup(backupTypes, medias, curTime);
                } else {
                    backupSuccess = new ForegroundSyncBackup(context, new MediaFileSyncClient(context, true), callback).startBackup(backupTypes, medias, curTime);
                }
                callback.onBackupFinished(backupSuccess);

                if (backupSuccess) {
                    FileSyncSetting.FirstBackupDone.setValue(context, true);
                }
                // This is set after every backup call that returns, even a failed one, whereas
                // FirstBackupDone needs success.
                FileSyncSetting.FirstFileSyncTaskDone.setValue(context, true);
            }
        } finally {
            scanMedia(context, false);
        }
    }

    @Override
    public void cancelSync(Context context) throws SyncCancelledException {
        try {
            scanMedia(context, true);
        } catch (SecurityException e) {
            // The scan is skipped when access is refused
            logger.f("SecurityException while scanning sdcard.Skipping the  scan process");
        }
    }

    public final void scanMedia(Context context, boolean onCancel) {
        String sdcard = IdGenerator.getSdCardPath(context);
        // Without a path nothing is scanned and the method returns quietly, including when it is
        // called from the finally block of startSync.
        if (sdcard == null) {
            logger.d("No SD card found.");
            return;
        }
        logger.d("Starting media scan by using MediaScannerConnection.");
        MediaScanner2.scan(context, sdcard, onCancel);
    }
}
