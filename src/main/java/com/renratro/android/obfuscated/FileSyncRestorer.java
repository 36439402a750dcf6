/*
 * Restores a list of synced media files to the device. Files already present are marked
 * FileOperation.None and saved to FileSyncDatabase. The rest are checked against free space, then
 * either submitted directly to a MediaDownloader or first resolved in batches through
 * MediaFileSyncClient. Cancellation is checked through DownloadCancelController between steps, and
 * the downloader's executor is shut down in a finally block on every exit path.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.exception.DeviceStorageExceededException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FileSyncRestorer {
    public final Logger logger = LoggerFactory.getLogger(FileSyncRestorer.class);

    public final MediaDownloader syncHelper;
    public final Context context;
    public final boolean cancelRequested;

    public FileSyncRestorer(Context context, boolean cancelRequested) {
        this.context = context;
        this.syncHelper = new MediaDownloader(context, cancelRequested);
        this.cancelRequested = cancelRequested;
    }

    @NonNull
    public MediaScanner2 getState() {
        return syncHelper.getMediaScanner();
    }

    /**
     * Fetches info for the batch, stores the returned records, then submits each one. Cancellation
     * is checked before every submission, so a cancel stops partway through a batch.
     */
    public final void downloadBatch(List<MediaFile> fileBatch) throws IOException {
        MediaFileSyncClient client = new MediaFileSyncClient(context);
        List<MediaFile> urlList = client.getFilesInfo(fileBatch);
        FileSyncDatabase.getInstance(context).insertOrUpdateFiles(urlList);

        for (MediaFile file : urlList) {
            DownloadCancelController.getInstance().throwIfCancelled("Download canceled");
            syncHelper.submitFile(file);
        }
    }

    /**
     * The input list is changed in place: entries already on the device are removed, so afterwards
     * it holds only the files that needed downloading.
     */
    public void restoreFiles(List<MediaFile> fileSyncFiles) throws IOException, GeneralSecurityException {
        if (fileSyncFiles.isEmpty()) {
            logger.d("Can't perform file sync restore. File to download list is empty.");
            return;
        }

        List<MediaFile> existingFiles = null;
        Set<Long> alreadyExtractedFileIds = new HashSet<>(0);

        long neededSize = 0;

        // Looking if some files already present on the device
        Iterator<MediaFile> fileSyncFilesIterator = fileSyncFiles.iterator();
        existingFiles = new ArrayList<>(fileSyncFiles.size());
        while (fileSyncFilesIterator.hasNext()) {
            MediaFile file = fileSyncFilesIterator.next();
            // Only ids of files found on the device go into the set. A later duplicate of such an
            // id is also skipped and does not add to neededSize.
            if (file.isOnDevice() || alreadyExtractedFileIds.contains(file.id)) {
                file.fileOperation = FileOperation.None;
                existingFiles.add(file);
                alreadyExtractedFileIds.add(file.id);
                fileSyncFilesIterator.remove();
            } else {
                neededSize += file.fileSize;
            }
        }

        try {
            DownloadCancelController.getInstance().throwIfCancelled("Download canceled");
            int existingCount = existingFiles.size();
            if (existingCount > 0) {
                logger.d("User selected " + existingCount + " existing files for download. Skipping these files.");
                FileSyncDatabase.getInstance(context).insertOrUpdateFiles(existingFiles);
            }

            // The size returned by cleanPartialFiles is credited against the requirement. For
            // example, needing 500 MB with 120 MB returned requires only 380 MB free, so 400 MB
            // free passes.
            long alreadyDownloadedSize = syncHelper.cleanPartialFiles(fileSyncFiles);
            long freeSpace = IdGenerator.getFreeSpace(syncHelper.getSessionId());
            logger.d("Download dir " + syncHelper.getSessionId() + " has " + freeSpace + " byte(s) free with ");
            if (freeSpace < neededSize - alreadyDownloadedSize) {
                throw new DeviceStorageExceededException(String.format(Locale.US, "[DeviceStorageExceededException] " +
                        "Attempting to download %d bytes of data, but only %d of storage space is available on the device. ", neededSize, freeSpace));
            }
            if(cancelRequested) {
                SyncState.getInstance().checkCancelled("File Sync cancelled before downloading files!");
            }
            // Files without a direct GET URL are grouped and sent whenever the group reaches
            // getLimit entries, and any leftovers are sent after the loop. With getLimit 50 and
            // 120 such files, the batches are 50, 50 and 20.
            int getLimit = (Integer) FileSyncSetting.FileGetBatchSize.getValue(context);
            List<MediaFile> files = new ArrayList<>(getLimit);
            for (MediaFile mf : fileSyncFiles) {
                // Files whose fileId MediaScanner already contains are not submitted again.
                if (!MediaScanner.containsFileId(mf.fileId)) {
                    DownloadCancelController.getInstance().throwIfCancelled("Download canceled");

                    if (mf.isUrlForGet()) {
                        syncHelper.submitFile(mf);
                    } else {
                        files.add(mf);
                        if (files.size() % getLimit == 0) {
                            downloadBatch(files);
                            files.clear();
                        }
                    }
                }
            }
            if (files.size() > 0) {
                DownloadCancelController.getInstance().throwIfCancelled("Download canceled");
                downloadBatch(files);
                files.clear();
            }

            // runOperations is reached only after every file has been submitted or batched.
            syncHelper.runOperations();
        } finally {
            // Runs on success, cancellation and error alike.
            syncHelper.shutdownExecutor();
        }
    }
}
