/*
 * Deletes queued media files on the server in batches and then records them locally. doWork loads
 * the list from DownloadQueue, reads the batch size from FileSyncSetting and passes each leading
 * slice to trashOnServer until the list is empty, checking the network before each batch.
 * trashOnServer calls MediaFileSyncClient, resets each file's operation, saves the files through
 * FileSyncDatabase and reports success or failure to AnalyticsTracker2.
 */
package com.renratro.android.home.sync.file.http;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.DownloadQueue;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.MediaFileSyncClient;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.UploadAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CloudTrashWorker extends AbstractWorker
{
    public final Logger logger2 = LoggerFactory.getLogger(CloudTrashWorker.class);

    public CloudTrashWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    public static void schedule()
    {
        enqueueConnectedReplacing(CloudTrashWorker.class, null, Tag.Backup);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        DownloadQueue queue = new DownloadQueue(getApplicationContext());
        List<MediaFile> queueList = queue.getQueuedFiles();
        int trashBatch = (int) FileSyncSetting.FileTrashBatchSize.getValue(getApplicationContext());

        logger2.info(String.format(Locale.US,"Trashing %d files on server..", queueList.size()));
        while (queueList.size() > 0)
        {
            // Checked before every batch, so losing connectivity partway through ends the work as
            // a failure, and the files still in the list are not sent.
            if (!NetworkUtil.isNetworkAvailable(getApplicationContext()))
            {
                return Result.failure();
            }

            // The slice is a view over the front of queueList; with 25 queued files and a batch of
            // 10 it covers items 0 to 9, then 10 more of the 15 left, then the last 5.
            List<MediaFile> fileUploadResponseList = queueList.subList(0, Math.min(trashBatch, queueList.size()));

            // trashOnServer catches its own exceptions, so a batch that fails is still cleared
            // from the list and the loop moves on.
            trashOnServer(fileUploadResponseList);

            // Clearing the sub-list view removes the processed batch from the queue list.
            fileUploadResponseList.clear();
        }
        return Result.success();
    }

    public final void trashOnServer(List<MediaFile> filesToDeleteServer)
    {
        HashMap<String, String> analyticEventMap = UploadAnalytics.buildTotalsMapFromList(filesToDeleteServer);
        try
        {
            // Delete all trashed files en mass.
            new MediaFileSyncClient(getApplicationContext()).deleteFiles(filesToDeleteServer);

            for (MediaFile file : filesToDeleteServer)
            {
                // Setting the operation to None before saving means the stored rows no longer
                // carry a pending action.
                file.fileOperation = FileOperation.None;
            }
            FileSyncDatabase.getInstance(getApplicationContext()).insertOrUpdateFiles(filesToDeleteServer);
            AnalyticsTracker2.trackEvent(getApplicationContext(), AnalyticEvent.SuccessTrash, analyticEventMap);
        }
        catch (Exception e)
        {
            logger2.error("Exception while deleting files On server" + e);
            // Local rows are left unchanged on failure; the status comes from HttpStatusException,
            // or is -1 for any other exception type.
            analyticEventMap.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(e instanceof HttpStatusException ? ((HttpStatusException) e).getStatus() : -1));
            analyticEventMap.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            AnalyticsTracker2.trackEvent(getApplicationContext(), AnalyticEvent.FailTrash, analyticEventMap);
        }
    }
}
