/*
 * Uploads queued media files through the inherited operation task and reports progress and
 * analytics for each run. enqueue and submitFile record each file in uploadTimes with a zero time
 * and hand it to the base task; finish runs the queued operations, processFile handles a single
 * file, and onOperationsFinished reports on the run. processFile sends the original first, then
 * the thumbnail. It marks the file complete on the server and in FileSyncDatabase only when both
 * are flagged as uploaded, saving each flag as soon as its step succeeds so a retry resumes where
 * it stopped. uploadTimes, batchFiles and the counters are shared between processFile calls and
 * the end-of-run report, and processFile updates them while holding the uploadTimes lock. update
 * stops or settles one file's queued work when it is notified with that file.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncErrorCode;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.exception.AmazonException;
import com.renratro.android.home.sync.exception.ETagMismatchException;
import com.renratro.android.home.sync.exception.RetryOperationException;
import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.util.LocalNotificationUtil;
import com.renratro.android.home.util.PermissionCheck;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.Future;

public class FileUploader extends OperationSyncTask implements MediaFileListener {
    /**
     * Upload time in milliseconds for each file in the run: submitFile seeds 0, processFile
     * overwrites it, and onOperationsFinished treats the keys as the run's file set. A
     * synchronized map locks on itself, so the synchronized(uploadTimes) block in processFile also
     * excludes the map's own operations.
     */
    public final Map<MediaFile, Long> uploadTimes;
    public final StorageCleaner fileDeleter;
    /**
     * Files uploaded since the last 20-file success report; batchUploadTime holds the sum of their
     * upload times.
     */
    public ArrayList<MediaFile> batchFiles;
    /**
     * Read once at construction; any uploaded file larger than this also sends a large-file event.
     */
    public final long largeFileSize;
    /**
     * Counts files that ended on the cloud; it is reset to 0 only after a backup-complete report,
     * so the 20-file batching spans the whole run.
     */
    public int uploadedCount = 0;
    /**
     * Counts files whose original was sent but whose thumbnail was not; used both for the
     * completion check and for the pause reason.
     */
    public int skippedCount = 0;
    public long batchUploadTime = 0;

    public FileUploader(Context context, boolean retryOnFailure) {
        super(context, retryOnFailure);

        fileDeleter = new StorageCleaner(context, retryOnFailure);
        uploadTimes = Collections.synchronizedMap(new HashMap<>());
        batchFiles = new ArrayList<>(20);
        operationState = 0;
        largeFileSize = (long) FileSyncSetting.LargeFileBaseSize.getValue(context);
        // Registers this uploader as the database's MediaFileListener so that file events can
        // reach onMediaFile.
        FileSyncDatabase.getInstance(context).setListener(this);
    }

    @Override
    public void onMediaFile(MediaFile mediaFile) {
        transferThrottle.onFileDone(mediaFile);
        FileSyncDatabase.getInstance(context).updateFileRecord(mediaFile);
    }

    @Override
    public void submitFile(MediaFile mediaFile) {
        // Seeding the entry before queuing means onOperationsFinished sees the file even when
        // processFile returns early on abort without recording a time.
        uploadTimes.put(mediaFile, 0L);
        super.submitFile(mediaFile);
    }

    /**
     * Starts uploading the file on the pool.
     */
    public void enqueue(MediaFile mediaFile) {
        submitFile(mediaFile);
    }

    /**
     * True while any future remains in futuresById; update removes the entry of a file it cancels.
     */
    public boolean hasQueuedFiles() {
        return !futuresById.isEmpty();
    }

    /**
     * Waits for every queued upload, then reports the run; does nothing when none was queued.
     */
    public void finish() throws IOException, GeneralSecurityException {
        if (!futures.isEmpty()) {
            runOperations();
        }
    }

    @Override
    public void onOperationsFinished(boolean hasError, Exception error) {
        logger.debug("finishOperation started: hasError: " + hasError);
        // Nothing was submitted in this run, so no analytics or progress report is sent.
        if (uploadTimes.isEmpty()) {
            logger.debug("mFileUploadEvents is empty. finishOperation ended");
            return;
        }

        //This logs the upload success event for the files of the last, incomplete batch
        if (uploadedCount > 0 && batchFiles.size() > 0 && uploadedCount % 20 != 0) {
            // Example: with 45 uploads, batches were sent at 20 and 40, so the remaining 5 files
            // go out here.
            UploadAnalytics.sendUploadSuccess(context, batchFiles, batchUploadTime);
            batchFiles.clear();
        }

        transferThrottle.clearCompleted();
        // The run's last report has no file: with nothing left, the backup screens show it complete.
        transferThrottle.notifyProgress(2, null, null);
        //These lines send the Backup complete event when the last file in the list is being uploaded
        int pendingFileCount =
                (int) SyncSetting.NumberPendingPhotos.getValue(context) +
                        (int) SyncSetting.NumberPendingVideos.getValue(context);
        // Skipped files count toward the total. Example: 30 photos and 12 videos pending, with 40
        // uploaded and 2 skipped, gives 42 == 42, so the backup counts as complete.
        int totalUploadedFileCount = uploadedCount+ skippedCount;

        // The > 0 guard keeps a run with nothing uploaded, and nothing pending, from being
        // reported as complete.
        boolean isLastFileUploaded = totalUploadedFileCount>0 && pendingFileCount == totalUploadedFileCount;

        if(isLastFileUploaded) {
            logger.debug("Sending backup complete event after uploading all files");
            SyncSetting.LastSyncSuccessTime.setValue(context,System.currentTimeMillis());
            UploadAnalytics.sendBackupSuccess(context,uploadTimes);
            LocalNotificationUtil.getInstance().publish(LocalNotificationUtil.DataType.TYPE_BACKUP_REMINDERS_COMPLETE);
            uploadedCount =0;
            batchUploadTime =0;
        }

        //These lines send the Backup Pause event for the files that are still pending
        List<MediaFile> pendingFiles = new ArrayList<>(uploadTimes.size());
        // Any file of this run still pending at the end, for whatever reason, is reported as
        // paused.
        for (MediaFile file : uploadTimes.keySet()) {
            if (file.isPending())
                pendingFiles.add(file);
        }
        if (pendingFiles.size() > 0) {
            logger.debug("Logging FileUploadPaused event for " + pendingFiles.size() + " files.");
            // When the number of pending files equals skippedCount, the pause is reported as
            // ThumbnailGenerationFailed; otherwise the reason is the error code from
            // MediaFileSyncHelper.
            if( pendingFiles.size()==skippedCount){
                UploadAnalytics.sendUploadPaused(context, pendingFiles, SyncResult.ThumbnailGenerationFailed.name(), error);
            }else {
            	SyncErrorCode errorCode = MediaFileSyncHelper.getBackupErrorCode(context);
            	logger.debug("[SYNC] Error " + errorCode.getErrorCode() +", backup paused.");
            	UploadAnalytics.sendUploadPaused(context, pendingFiles, errorCode.name(), error);
            }
        }
    }

    @Override
    public boolean processFile(MediaFile mediaFile, TransferProgressTracker.ProgressEntry progress) throws GeneralSecurityException, IOException {

        // Start time for both the request timing sent on Amazon errors and the upload time
        // recorded in the finally block.
        long sTime = System.currentTimeMillis();
        InputStream is = null;
        ProgressInputStream fis = null;
        try {
            String filePath = mediaFile.path;
            File file = new File(filePath);
            // A missing file goes to the FileNotFoundException handler below, which deletes its
            // record and returns false.
            if (!file.exists()) {
                throw new FileNotFoundException();
            }

            long totalSize = file.length();

            // The original is sent only once: originalMediaFileUploaded is saved right after
            // success, so a retried file goes straight to the thumbnail step.
            if (!mediaFile.isSyncCancelledFile() && mediaFile.isForUpload() && !mediaFile.originalMediaFileUploaded) {
                // With media access, the stream is resolved as a photo or video through
                // MediaStreamResolver; without it, the file is opened directly by its file Uri.
                if (PermissionCheck.checkMediaAccess(context))  {
                    MediaStreamResolver streamResolver = new MediaStreamResolver();
                    MediaType mediaType = mediaFile.isPhoto()?MediaType.Photo: MediaType.Video;

                    is = streamResolver.openStream(streamResolver.resolve(context, mediaFile.path, mediaType), context);
                } else {
                    is = contentResolver.openInputStream(Uri.fromFile(file));
                }

                try {
                    fis = new ProgressInputStream(is, progress,mediaFile.fileName,progress.isFinished(),retryOnFailure);
                    ThumbnailUploader thumbnailUploader = new ThumbnailUploader(context, fis, totalSize, mediaFile.headers);
                    thumbnailUploader.upload(mediaFile.locatorUrl);

                    mediaFile.originalMediaFileUploaded = true;
                    FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);
                } catch (AmazonException | ETagMismatchException e) {
                    // Amazon errors also log the request timing with their HTTP status and error
                    // code; both error kinds are rethrown as RetryOperationException.
                    if (e instanceof AmazonException) {
                        AmazonException ae = (AmazonException) e;
                        long tty = System.currentTimeMillis() - sTime;
                        AnalyticsTracker2.trackRequestTiming(context, true, tty, ae.getHttpStatusCode(), ae.getErrorCode());
                    }
                    throw new RetryOperationException(e);
                }
            }

            // Checked between the original and the thumbnail steps, so an abort stops the upload
            // before any further network work.
            if (SyncState.getInstance().isAborted()) {
                throw new SyncCancelledException("Upload cancelled due to App Reset.");
            }

            try {
                logger.debug("ThumbHeaders : " + mediaFile.thumbUploadHeaders + " ThumbHeader : "+ mediaFile.thumbHeaders);
                // The thumbnail is uploaded only when it is still missing and both thumbUrl and
                // thumbUploadHeaders are set; the flag is saved only when the upload reports
                // success.
                if ((!mediaFile.thumbnailUploaded) && mediaFile.thumbUrl != null && mediaFile.thumbUploadHeaders != null) {
                    ThumbnailGenerator thumbnailGenerator = new ThumbnailGenerator(context);
                    boolean isUploaded = thumbnailGenerator.uploadThumbnail(mediaFile);
                    if(isUploaded){
                        mediaFile.thumbnailUploaded = true;
                        FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);
                    }
                } else if(!URLUtil.isValidUrl(mediaFile.thumbUrl) && mediaFile.fileId != null) {
                	//the thumbnail headers and URL are refreshed
                    logger.debug("ThumbHeaders Refreshed: ");
                    // This branch does not set thumbnailUploaded, so a file whose thumbnail was
                    // still missing is not completed in this call.
                    ThumbnailGenerator.fetchThumbnailFile(context, mediaFile);
                }


                if (SyncState.getInstance().isAborted()) {
                    throw new SyncCancelledException("Upload cancelled due to App Reset.");
                }

                // Both flags are needed. The server is updated before the local record is written
                // as done, so if updateServerFileState throws, the local write is skipped and the
                // file is left PENDING.
                if (mediaFile.originalMediaFileUploaded && mediaFile.thumbnailUploaded) {
                    mediaFile.fileState = FileState.COMPLETE;

                    updateServerFileState(mediaFile);

                    mediaFile.fileOperation = FileOperation.None;
                    FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);

                    SyncSetting.LastFileUploadComplete.setValue(context, System.currentTimeMillis());

                    // Deletes from the device only when the setting is on and the file is on the
                    // device; the lock on fileDeleter lets one thread at a time use the shared
                    // cleaner.
                    if ((boolean) SyncDeviceSetting.DeleteFileAfterUpload.getValue(context)) {
                        if (mediaFile.isOnDevice()) {
                            synchronized (fileDeleter) {
                                fileDeleter.deleteFromDevice(mediaFile);
                            }
                        }
                    }
                }

                //Local Broadcast to notify the UI that the item was updated
                Intent broadcastIntent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
                // Sent whenever the block above finishes without an exception, whether or not the
                // file became complete.
                broadcastIntent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", mediaFile);
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);


            } catch (AmazonException | ETagMismatchException e) {
                if (e instanceof AmazonException) {
                    AmazonException ae = (AmazonException) e;
                    long tty = System.currentTimeMillis() - sTime;
                    AnalyticsTracker2.trackRequestTiming(context, true, tty, ae.getHttpStatusCode(), ae.getErrorCode());
                }
                throw new RetryOperationException(e);
            }
        } catch (FileNotFoundException e) {
            // A vanished file is removed from the database, and false is returned instead of an
            // exception.
            logger.warn("[BACKUP] File not found, delete from DB");

            ArrayList<MediaFile> mediaFiles = new ArrayList<>(1);
            mediaFiles.add(mediaFile);
            FileSyncDatabase.getInstance(context).deleteFiles(mediaFiles);
            return false;
        } finally {
            // On abort, the streams are closed and false is returned. A return in finally replaces
            // the try's outcome, so an exception thrown above, such as SyncCancelledException,
            // never reaches the caller, and no time or count is recorded.
            if (SyncState.getInstance().isAborted()) {
                CursorUtils.closeQuietly(is, fis);
                return false;
            }

            long ttu = System.currentTimeMillis() - sTime;

            // Replaces the zero seeded by submitFile with the measured time, including for
            // attempts that failed.
            uploadTimes.put(mediaFile, ttu);

            // Keeps processFile calls running on different threads from interleaving their updates
            // to the counters, batchUploadTime and batchFiles.
            synchronized (uploadTimes) {
            if(mediaFile.isOnCloud()) {
                batchUploadTime += ttu; //Adding the uploadTime to send file upload event for every 20 files
                batchFiles.add(mediaFile); //Load the file info to batchFiles
                uploadedCount++;

                if (mediaFile.fileSize > largeFileSize) {
                    UploadAnalytics.sendLargeFileUploaded(context, mediaFile);
                }
            } else if(mediaFile.originalMediaFileUploaded && !mediaFile.thumbnailUploaded) {
                skippedCount++;
            }

            //This code block logs the upload success event once 20 files are uploaded
            if(uploadedCount >0 && batchFiles.size() > 0 && uploadedCount % 20 == 0) {
                logger.debug("Sending FileUploadCompleteEvent after uploading 20 files");
                // Fires at uploadedCount 20, 40, 60 and so on, because the count keeps growing
                // across batches.
                UploadAnalytics.sendUploadSuccess(context, batchFiles, batchUploadTime);
                // A new list is assigned rather than clearing the old one, so the list just passed
                // to sendUploadSuccess is not emptied afterward.
                batchFiles = new ArrayList<>(20); //Instantiate a new list with the size 20
                batchUploadTime = 0;
            }
            }
            CursorUtils.closeQuietly(is, fis);
        }

        return true;
    }

    /**
     * Sends the file's current state to the server as a one-item list. On any failure it logs the
     * error, resets the file to PENDING and rethrows, so processFile never persists completion.
     */
    public final void updateServerFileState(@NonNull MediaFile mediaFile) throws IOException {
        MediaFileSyncClient fileSyncClient = new MediaFileSyncClient(context);
        List<MediaFile> files = new ArrayList<>(1);
        files.add(mediaFile);
        try{
            fileSyncClient.updateFiles(files);
        }catch (Exception e){
            logger.error("Error updating FileState on Server " + e);
            mediaFile.fileState = FileState.PENDING; //Setting mediaFile to pending
            throw e;
        }
    }

    /**
     * Observer callback that stops one file's work. A running future is cancelled with
     * interruption and the file's parts and record are deleted. An already cancelled future, or no
     * future at all, only saves the file. A future that finished normally is left alone.
     */
    @Override
    public void update(Observable obj, Object object) {
        if (object instanceof MediaFile) {
            MediaFile mediaFile = (MediaFile) object;
            try {
                Future<Exception> future = futuresById.get(mediaFile.id);
                if (future != null) {
                    if (future.isDone() || future.isCancelled()) {
                        if (future.isCancelled()) {
                            // Setting both flags makes processFile's two upload branches skip this
                            // file.
                            mediaFile.thumbnailUploaded = true;
                            mediaFile.originalMediaFileUploaded = true;

                            // Removed before releasePendingBytes, so the count passed is the
                            // number of files still queued.
                            futuresById.remove(mediaFile.id);
                            FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);
                            releasePendingBytes(futuresById.size(), mediaFile.fileSize);
                        }
                    } else {
                        mediaFile.thumbnailUploaded = true;
                        mediaFile.originalMediaFileUploaded = true;
                        // cancel(true) interrupts the running upload; the stored parts and the
                        // file record are then deleted.
                        future.cancel(true);
                        futuresById.remove(mediaFile.id);
                        releasePendingBytes(futuresById.size(), mediaFile.fileSize);

                        FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);
                        FileSyncDatabase.getInstance(context).deletePartsById(mediaFile.id);
                        FileSyncDatabase.getInstance(context).deleteFile(mediaFile);
                    }
                } else {
                    // With no queued work the map is unchanged, so its current size is passed as
                    // is.
                    mediaFile.thumbnailUploaded = true;
                    mediaFile.originalMediaFileUploaded = true;

                    releasePendingBytes(futuresById.size(), mediaFile.fileSize);
                    FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);
                }
            } catch (Exception e) {
                // Any failure here is printed and swallowed, so the observer callback never
                // throws.
                e.printStackTrace();
            }
        }
    }
}
