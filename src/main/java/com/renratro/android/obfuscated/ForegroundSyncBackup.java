/*
 * Backs up device media to the server. startBackup saves the media types and calls scanAndBackup.
 * When no pending list is given, that method scans the device and schedules server trashing of
 * missing files; otherwise it drops unselected types from the given list. backupFiles stores
 * fingerprint duplicates, hands files that already have a fileId to the uploader and POSTs the
 * rest in batches through postFiles. postFiles fills in timezone, address and tags, handles the
 * server's reply, queues uploads, saves every returned file and broadcasts local intents. Batch
 * state and queuedFileKeys persist across batches and across the 507 retry, which re-enters
 * startBackup.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.exception.CloudStorageExceededException;
import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.http.CloudTrashWorker;
import com.renratro.android.home.sync.file.model.FileLocation;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.util.LocalNotificationUtil;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

public class ForegroundSyncBackup {

    public final Context context;

    /**
     * Gets a record for each returned file marked for upload, whether or not postFiles was asked
     * to queue it.
     */
    public final DownloadQueue mediaFileRecords;

    /**
     * Receives files that already have a fileId, plus posted files marked for upload; startBackup
     * calls finish on it when a run ends.
     */
    public final FileUploader uploadQueue;

    public final MediaFileSyncClient syncRepository;

    /**
     * Scanner whose new-files list becomes the backup list and whose trashed-files list triggers
     * server trashing.
     */
    public final MediaScanner trashTracker;

    public final FileSyncDatabase syncDatabase;

    public final SyncCallback syncListener;
    /**
     * Fingerprint keys of every file this object has handled, kept across backupFiles calls. A
     * later file whose key is already here is stored as a duplicate instead of being sent. The 507
     * retry removes the failed batch's keys first.
     */
    public final Set<String> queuedFileKeys;
    /**
     * Size of the first, smaller batch: while useLargeBatches is true, the batch is posted as soon
     * as it holds this many files. With batchSize 10 and 25 new files, the posts hold 2, 10, 10
     * and then the remaining 3.
     */
    public final int batchSizeLarge = 2;
    public final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Saved by startBackup so the 507 retry can start another run with the same types; while null,
     * that retry does not run.
     */
    public List<MediaType> mediaTypes;
    @Nullable
    public List<MediaFile> pendingFiles;
    /**
     * Null until resetFileLists runs, so postFiles relies on backupFiles having reset the lists
     * first.
     */
    public List<MediaFile> restrictedFiles;
    /**
     * Read from the FilePostBatchSize setting and dropped to 2 on the first 507 reply. It must be
     * positive, because zero makes the modulo in backupFiles throw ArithmeticException.
     */
    public int batchSize;

    /**
     * Cleared after the first small batch and never set back, so only the first batch of this
     * object's life is small.
     */
    public boolean useLargeBatches = true;

    /**
     * Set when a 507 arrives at batch size 2. backupFiles swallows that exception, so startBackup
     * checks this field afterwards and throws it.
     */
    public CloudStorageExceededException storageExceededError = null;

    /**
     * @param syncListener        -- Callback to notify client of sync progress
     */
    public ForegroundSyncBackup(Context context,
                                MediaFileSyncClient syncClient,
                                SyncCallback syncListener) {

        this.context = context.getApplicationContext();
        mediaFileRecords = new DownloadQueue(this.context);
        uploadQueue = new FileUploader(this.context, true);
        syncRepository = syncClient;
        trashTracker = new MediaScanner(this.context);
        this.syncDatabase = FileSyncDatabase.getInstance(context);
        batchSize = (int) FileSyncSetting.FilePostBatchSize.getValue(context);

        this.syncListener = syncListener;
        this.queuedFileKeys = new HashSet<>();

        logger.debug(String.format(Locale.US, "File Batch Size for Backup is: %d", batchSize));
        logger.debug("[SYNC] FileSyncBackup started.");
    }

    /**
     * Scans for files when none are pending, then backs up the files.
     */
    public boolean scanAndBackup(List<MediaType> fileTypes, @Nullable List<MediaFile> pendingFiles, long fileTrackTime) throws IOException, GeneralSecurityException {
        // remember the sync status so it can be restored afterwards.
        SyncSetting setting = SyncSetting.LatestSyncStartRequestResult;
        int prevSyncStatus = (int) setting.getValue(context);

        try {
            long outerTrackTime = System.currentTimeMillis();

            Intent requestIntent = new Intent("com.renratro.android.home.intent.sync.action.SyncStartRequested");

            // With no pending list, the device is scanned now and the scan is timed. Otherwise the
            // caller's list is used, minus the file types that are not selected.
            if (pendingFiles == null || pendingFiles.isEmpty()) {
                // reset the sync request trigger.
                setting.setValue(context, 130);
                LocalBroadcastManager.getInstance(context).sendBroadcast(requestIntent);
                trashTracker.scan(fileTypes, true);
                // Covers the scan only, measured before trashing is scheduled.
                outerTrackTime = System.currentTimeMillis() - outerTrackTime;
                trashMissingFiles();

                // scan and track after trashtracking. This list will be used for upload.
                pendingFiles = trashTracker.getNewFiles();
            } else {
                // if scanning happens on the background, some file types may not have been scanned due
                // to Media Type filter on sync. Those files need to be removed from this list to prevent
                // uploading unwanted files too.
                for (Iterator<MediaFile> iterator = pendingFiles.iterator(); iterator.hasNext(); ) {
                    MediaFile mediaFile = iterator.next();
                    // Remove current element from iterator and list.
                    if ((mediaFile.isPhoto() && !fileTypes.contains(MediaType.Photo)) ||
                            (mediaFile.isVideo() && !fileTypes.contains(MediaType.Video))) {
                        iterator.remove();
                    }
                }
                // Here the time counts from the caller's fileTrackTime; a start 1,500 ms ago gives
                // 1500.
                outerTrackTime = System.currentTimeMillis() - fileTrackTime;
            }

            onScanBeforeUploadDone(outerTrackTime, pendingFiles);

            backupFiles(pendingFiles);

            LocalBroadcastManager.getInstance(context).sendBroadcast(requestIntent);

            SyncState.getInstance().checkCancelled("File Sync cancelled before uploading files!");

            // Restart upload service only if there was some successful file POST AND Scan isn't currently backing up files
            // Prevent parallel upload calls due to Scan and Sync
            return pendingFiles.size() > 0 && uploadQueue.hasQueuedFiles() && !MediaScanner.hasFileIds();

        } finally {
            // reset the status and broadcast.
            SyncSetting.LatestSyncStartRequestResult.setValue(context, prevSyncStatus);

            // reset local notification counter
            LocalNotificationUtil.getInstance().publish(LocalNotificationUtil.DataType.TYPE_BACKUP_REMINDERS_INCOMPLETE);
        }
    }

    /**
     * Any post scan code to be run in background service code.
     */
    public void onScanBeforeUploadDone(long outerTrackTime, List<MediaFile> pendingFiles) {

        // Notify that the scan before upload is done
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.renratro.android.home.intent.sync.action.ScanBeforeUploadDone"));

        // Files in the upload pipe?
        if (!pendingFiles.isEmpty()) {

            // Foreground promotion and upload analytics happen only when there are files to send.
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("com.renratro.android.home.intent.sync.action.PromoteServiceForeground"));

            // send analytics on the scan before uploading files.
            UploadAnalytics.sendFilesToBeUploaded(context, pendingFiles, outerTrackTime);
        }

        FileSyncSetting.FirstScan.setValue(context, false);
    }

    /**
     * Backup List of files
     */
    public void backupFiles(List<MediaFile> pendingFiles) throws IOException {
        MediaFileSyncHelper.removeDuplicates(pendingFiles);
        List<MediaFile> currentBatch = new ArrayList<>(batchSize);
        List<MediaFile> duplicateFiles = new ArrayList<>(0);

        resetFileLists();

        try {
            String id;
            for (MediaFile file : pendingFiles) {
                id = MediaFileSyncHelper.buildFingerprintKey(file);
                if (!queuedFileKeys.add(id)) {
                    // A file with the same key was already queued: keep a copy in the DB instead.
                    file.setAsDuplicate();
                    logger.debug(String.format("File [%s] is a duplicate. Saving a copy in the DB", file.path));
                    duplicateFiles.add(file);
                    continue;
                }

                // A file that already has a fileId skips the POST and goes straight to the
                // uploader.
                if (file.fileId != null) {
                    uploadQueue.enqueue(file);
                } else {
                    currentBatch.add(file);
                    this.pendingFiles.add(file);

                    // The first test posts full batches of batchSize. The second fires only while
                    // useLargeBatches is true and posts the early small batch.
                    if (currentBatch.size() % batchSize == 0) {
                        SyncState.getInstance().checkCancelled("Sync cancelled while POSTing files for backup");
                        postBatch(currentBatch);
                        currentBatch.clear();
                    } else if (useLargeBatches && currentBatch.size() % batchSizeLarge == 0) {
                        SyncState.getInstance().checkCancelled("Sync cancelled while POSTing files for backup");
                        postBatch(currentBatch);
                        currentBatch.clear();
                        useLargeBatches = false;
                    }
                }
            }

            if (duplicateFiles.size() > 0) {
                // Duplicates are saved and announced after the loop, before the final partial
                // batch is posted.
                FileSyncDatabase.getInstance(context).insertOrUpdateFiles(duplicateFiles);

                Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
                intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
                intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", new ArrayList<>(duplicateFiles));

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            // Posts the leftover files, fewer than batchSize; for example, 3 when 25 files split
            // as 2, 10, 10.
            if (currentBatch.size() > 0) {
                SyncState.getInstance().checkCancelled("Sync cancelled while POSTing files for backup");
                postBatch(currentBatch);
            }
        } catch (CloudStorageExceededException ex) {
            // The error is swallowed here, and storageExceededError lets startBackup see it. Files
            // after the failing batch are not posted.
            logger.debug("[SYNC] CloudStorageExceededException! ");
        } finally {
            // Runs even after a failure, so files marked restricted by earlier batches are still
            // reported.
            if (restrictedFiles.size() > 0) {
                UploadAnalytics.sendFilesSkipped(context, restrictedFiles);
            }
        }
    }

    /**
     * @param fileTypes      List of file to fileTypes to be scanned
     * @param pendingFiles   Files awaiting backup
     * @param fileTrackStart Start time of file tracking during scan
     * @return true if upload service should be restarted
     */
    public boolean startBackup(List<MediaType> fileTypes, @Nullable List<MediaFile> pendingFiles, long fileTrackStart) throws IOException,
            GeneralSecurityException {
        // Stored first so a 507 retry inside postFiles can re-enter this method with the same
        // types.
        this.mediaTypes = fileTypes;
        this.pendingFiles = pendingFiles;
        try {
            boolean startUploadService = scanAndBackup(fileTypes, pendingFiles, fileTrackStart);
            if (storageExceededError != null) {
                UploadAnalytics.sendBackupFailed(context);
                // Raised here rather than inside backupFiles, after scanAndBackup has restored the
                // sync setting.
                throw storageExceededError;
            }

            return startUploadService;
        } finally {
            // The nested startBackup of a 507 retry also reaches this finally, so finish can run
            // more than once during one outer backup.
            uploadQueue.finish();
        }
    }

    public final void postBatch(List<MediaFile> files) throws IOException {
        postFiles(files, true);
    }

    public final void postFiles(List<MediaFile> files, boolean upload) throws IOException {
        try {
            // Read once per batch; null turns off the selfie check below.
            float[] focalLengthInfo = MediaLocationUtils.getFocalLengths(context);

            for (MediaFile file : files) {
                // Interrupt processing during app reset
                if (SyncState.getInstance().isAborted()) {
                    throw new SyncCancelledException("Sync cancelled due to App Reset");
                }

                if (file.timeZone == null) {
                    file.timeZone = ZoneUtil.getTimezone();
                }

                if (file.isOnDevice()) {
                    // fix address if needed
                    FileLocation fileLocation = file.fileLocation;
                    // Reverse-geocodes only a location that has no formatted address, and saves
                    // the file before the POST, so the address is kept even if the POST fails.
                    if (fileLocation != null && fileLocation.formattedAddress == null) {
                        file.fileLocation = MediaLocationUtils.reverseGeocode(context, fileLocation);
                        syncDatabase.insertOrUpdateFile(file);
                    }
                    // Tags are built only when the list is null; an existing list, even an empty
                    // one, is left as it is.
                    if (file.tags == null) {
                        file.tags = new ArrayList<>();
                        if (focalLengthInfo != null && MediaLocationUtils.isSelfie(context, file, focalLengthInfo)) {
                            file.tags.add(context.getString(SyncStrings.focalLengthTag));
                        }
                        // Tag file with immediate parent folder name
                        String parentFolder = new File(file.path).getParentFile().getName();
                        if (!parentFolder.equalsIgnoreCase(context.getString(SyncStrings.defaultFolderName))) {
                            file.tags.add(parentFolder);
                        }
                        // add the favorite tag and drop the file from the favorites cache
                        if (OfflineFavoriteStore.getInstance().isFavorite(file.id)) {
                            file.tags.add(context.getString(SyncStrings.favoriteTag));
                            OfflineFavoriteStore.getInstance().removeFavorite(file.id);
                        }
                    }
                    // add tag for motion photo.
                    if (file.isMotionPhoto) {
                        String motionPhotoTag = context.getString(SyncStrings.motionPhotoTag);
                        if (!file.tags.contains(motionPhotoTag)) {
                            file.tags.add(motionPhotoTag);
                        }
                    }
                }
            }

            List<MediaFile> responseFiles = syncRepository.uploadFiles(files);

            // Do not upload duplicate file
            MediaFileSyncHelper.removeDuplicates(responseFiles);
            List<MediaFile> fileUploadList = new ArrayList<>(responseFiles.size());

            // A separate queue instance used only for hasRecord lookups; new records go through
            // mediaFileRecords.
            DownloadQueue fileDownloadRecords = new DownloadQueue(context);

            for (MediaFile file : responseFiles) {
                String errorMessage = file.errorMessage;
                // Only trashed, deleted, restricted or already-recorded files are reset below.
                // Every returned file, errored or not, still reaches the checks and the save that
                // follow.
                if (errorMessage != null) {
                    logger.debug(String.format("File [%s] included in POST but server returned error message [%s].", file.path, errorMessage));

                    // if file is in the trash, deleted on cloud or duplicate
                    if (file.isTrashed() || file.isDeleted() || file.isRestricted() ||
                            fileDownloadRecords.hasRecord(file)) {
                        // File is trashed in the cloud
                        if (file.isTrashed() || file.isDeleted()) {
                            // reset sync status
                            file.fileOperation = FileOperation.None;

                            Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
                            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", file);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } else {
                            // save duplicate or restricted file in batch
                            file.fileId = null;
                            file.fileOperation = FileOperation.None;
                            // Restricted files get the RESTRICTED state and are collected for the
                            // skip report; an already-recorded file is marked COMPLETE.
                            file.fileState = file.isRestricted()? FileState.RESTRICTED : FileState.COMPLETE;

                            if (file.fileState == FileState.RESTRICTED) {
                                restrictedFiles.add(file);
                                UploadAnalytics.sendLargeFileUnsupported(context, file);
                            }

                            Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
                            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", file);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                        logger.debug(String.format("File [%s] was cloud deleted or is a duplicate. Saving a copy in DB with MediaFile = NULL", file.path));
                    }

                }

                // Checked for every returned file; the record is added even when upload is false.
                if (file.isForUpload()) {
                    // Create queue record
                    mediaFileRecords.addRecord(file);
                    if (upload) {
                        logger.debug(String.format("File [%s] queued for upload.", file.path));
                        uploadQueue.enqueue(file);
                    }
                }

                fileUploadList.add(file);
            }

            // Every returned file is saved in one call, including those reset above.
            syncDatabase.insertOrUpdateFiles(fileUploadList);

            // Notify that new files were queued
            Intent intent = new Intent("com.renratro.android.home.intent.sync.action.NewFileQueued");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } catch (HttpStatusException hse) {

            // On insufficient storage (507) retry once with the small batch size

            if (hse.getStatus() != 507) {
                throw hse;
            }

            // Once batchSize is 2, whether after a first 507 or from the setting, another 507 ends
            // the backup with storageExceededError set.
            if (batchSize == 2) {
                throw storageExceededError = new CloudStorageExceededException("Cloud Storage Exceeded during Post!!");
            }

            // Chop batch size and retry this batch for the last time
            if (mediaTypes != null && files != null && files.size() > 0) {
                logger.debug("[SYNC] FileSyncBackup, switching to small batch size: ");
                // Stays 2 for the rest of this object's life, for this retry and for all later
                // batches.
                batchSize = 2;
                try {

                    // Without removing these keys, the retry would find them in queuedFileKeys and
                    // store every file as a duplicate.
                    this.queuedFileKeys.removeAll(files.stream()
                            .map(MediaFileSyncHelper::buildFingerprintKey).collect(Collectors.toList()));

                    // Runs a nested backup with this batch as the pending list, so no scan
                    // happens. It resets pendingFiles and restrictedFiles and finishes the
                    // uploader before the outer loop resumes at batch size 2.
                    startBackup(mediaTypes, files, System.currentTimeMillis());
                } catch (GeneralSecurityException e) {
                    // Only GeneralSecurityException is caught here; an IOException from the retry
                    // propagates.
                    logger.warn("[SYNC] GeneralSecurityException: " + e);
                }
            }
        }
    }

    public void resetFileLists() {
        this.pendingFiles = new ArrayList<>();
        this.restrictedFiles = new ArrayList<>();
    }

    /**
     * Schedules trashing on the server of the files reported as trashed by the scanner.
     */
    public final void trashMissingFiles() {
        // Copied so the count comes from a snapshot; the files themselves are not passed to the
        // worker.
        ArrayList<MediaFile> trashedFiles = new ArrayList<>(trashTracker.getTrashedFiles());
        int trashedCount = trashedFiles.size();
        if (trashedCount == 0) return;

        logger.info(String.format(Locale.US, "Trashing %d files in server..", trashedCount));
        CloudTrashWorker.schedule();
    }
}
