package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings the account's cloud file records into FileSyncDatabase (all of them once, after that the
 * ones newer than the latest stored) and lists the local files still pending backup.
 */
public class MediaFileLister {
    public final Logger logger = LoggerFactory.getLogger(MediaFileLister.class);
    public final Context context;
    public final MediaFileSyncClient client;

    public MediaFileLister(Context context, MediaFileSyncClient client) {
        this.context = context.getApplicationContext();
        this.client = client;
    }

    /**
     * Fetches the account's file records on the first run, then returns the pending files found by
     * earlier scans.
     */
    public List<MediaFile> getMediaFiles() throws IOException {
        if (!(Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(context)) {
            fetchCloudFiles();
            FileSyncSetting.AccountFileRecordsFetched.setValue(context, true);
        }
        return new MediaFileQuery(context).queryPendingFilesByType(MediaType.generate(true, true));
    }

    /**
     * Pages through the filter endpoint from the newest stored file id and stores the records not
     * known yet. Returns how many were added.
     */
    public int fetchCloudFiles() throws IOException {
        FileSyncDatabase database = FileSyncDatabase.getInstance(context);
        String url = context.getString(com.renratro.android.mediabackup.vault.R.string.api_sync_account_filter_url,
                (String) DeviceSetting.AccountId.getValue(context));
        int limit = (Integer) FileSyncSetting.FileGetBatchSize.getValue(context);
        List<MediaFile> latest = database.queryFilesInternal("MediaFile IS NOT NULL", null,
                "CAST(MediaFile AS INTEGER) DESC", false, false, "1");
        String lastFileId = latest.isEmpty() ? null : latest.get(0).fileId;
        ArrayList<MediaFile> added = new ArrayList<>();
        while (true) {
            SyncState.getInstance().checkCancelled("Cancelled while fetching cloud file records");
            List<MediaFile> page = client.getFilesSince(url, lastFileId, limit);
            List<MediaFile> newFiles = new ArrayList<>(page.size());
            for (MediaFile file : page) {
                if (file.fileId == null || database.getFileByMediaFile(file.fileId) != null) {
                    continue;
                }
                if (file.path == null) {
                    // Cloud-only record: it points where a restore would put it.
                    file.path = IdGenerator.generateId() + File.separator + file.fileName;
                }
                file.fileOperation = FileOperation.None;
                newFiles.add(file);
            }
            if (!newFiles.isEmpty()) {
                database.insertOrUpdateFiles(newFiles);
                added.addAll(newFiles);
            }
            if (page.size() < limit) {
                break;
            }
            lastFileId = page.get(page.size() - 1).fileId;
        }
        logger.d("Fetched " + added.size() + " new cloud file record(s).");
        if (!added.isEmpty()) {
            // with the items, as the gallery's AdapterBroadcastReceiver reads them
            Intent intent = new Intent("com.renratro.android.home.intent.sync.action.NewItemScanned");
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
            intent.putParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", added);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        return added.size();
    }
}
