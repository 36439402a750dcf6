/*
 * Keeps the optimize-storage cache in step with free-up statistics and with which media are still
 * on the cloud. updateOptimizeStorage merges fresh counts with the saved user-deleted figure, may
 * log a card event, then saves the stats and marks the cache dirty. refreshOptimizeImages either
 * loads the image groups from the server once, or prunes them with removeDeletedMedia against the
 * sync database, and then marks the data as loaded.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OptimizeStorageManager {
    public static final Logger logger = LoggerFactory.getLogger(OptimizeStorageManager.class);

    @WorkerThread
    public static void updateOptimizeStorage(Context context,
            boolean logOptimizeStorageCardEvent,
            HashMap<String, Long> stats) {
        HashMap<String, Long> cachedStats;
        // A null map means the stats are queried locally. A supplied map is used as is, and the
        // put calls below change it.
        if (stats == null) {
            cachedStats = new MediaFileQuery(context).getFreeUpStats();
        } else {
            cachedStats = stats;
        }

        OptimizeStorageCache cache = OptimizeStorageCache.getInstance();
        HashMap<String, Long> oldStats = cache.getStats();
        // The fresh stats have no user-deleted figure, so it is carried over from the last saved
        // stats, or set to 0 when there are none.
        if (oldStats != null && oldStats.containsKey("UserDeletedData")) {
            cachedStats.put("UserDeletedData",
                    oldStats.get("UserDeletedData"));
        } else {
            cachedStats.put("UserDeletedData", 0L);
        }

        // Unboxing throws NullPointerException if a key is missing, so the stats must hold all
        // four counts and sizes.
        long freeUpPicCount = cachedStats.get("PictureFreeUpCount");
        long freeUpPicSize = cachedStats.get("PictureFreeUpSize");
        long freeUpVideoCount = cachedStats.get("VideoFreeUpCount");
        long freeUpVideoSize = cachedStats.get("VideoFreeUpSize");

        if (logOptimizeStorageCardEvent) {
            HashMap<String, String> totals = UploadAnalytics.buildTotalsMap(
                    freeUpPicCount,
                    freeUpPicSize,
                    freeUpVideoCount,
                    freeUpVideoSize);

            // The event is sent only when something can be freed; with zero pictures and zero
            // videos the totals are built but not logged.
            if (freeUpPicCount > 0 || freeUpVideoCount > 0) {
                UiEventTracker.logCardEvent(context,
                        UIView.FreeUpSpaceCard.toString(),
                        UIEventScreen.OptimizeStorage,
                        totals,
                        true);
            }
        }

        // The stats are saved and the dirty flag is set on every call, whether or not an event was
        // logged.
        cache.saveStats(cachedStats);
        cache.dataDirty = true;
    }

    public static void removeDeletedMedia(OptimizeStorageCache optimizeStorageCache,
            Context context) {

        // Files whose sync-database record is missing or not on the cloud are dropped, and each
        // group's total size and count are lowered to match.
        List<GroupData> imageGroups = optimizeStorageCache.getImages();
        for (GroupData groupData : imageGroups) {
            if (groupData.isGrouped()) {
                ArrayList<ArrayList<MediaFile>> subgroups = groupData.getGroups();
                if (subgroups != null && !subgroups.isEmpty()) {
                    Iterator iter = subgroups.iterator();
                    while (iter.hasNext()) {
                        ArrayList<MediaFile> subgroup = (ArrayList<MediaFile>) iter.next();
                        Iterator subgroupIterator = subgroup.iterator();
                        while (subgroupIterator.hasNext()) {
                            MediaFile file = (MediaFile) subgroupIterator.next();
                            MediaFile uploadedFile = FileSyncDatabase.getInstance(context)
                                    .getFileByMediaFile(file.fileId);
                            if (uploadedFile != null && uploadedFile.isOnCloud()) {
                                continue;
                            }

                            groupData.setTotalSize(groupData.getTotalSize() - file.fileSize);
                            groupData.setCount(groupData.getCount() - 1);
                            groupData.setChanged(true);
                            subgroupIterator.remove();
                            // Because of this break, at most one file is removed from each
                            // subgroup per call; any later ones are left for the next pass.
                            break;
                        }

                        // Take a subgroup with A (size 5, not on cloud) and B (size 7, on cloud),
                        // in a group with total 12 and count 2. Removing A gives total 7 and count
                        // 1. B is then alone, so it is subtracted too, giving total 0 and count 0,
                        // and the subgroup is dropped.
                        if (subgroup.size() == 1) {
                            MediaFile fileToBeRemoved = subgroup.get(0);
                            groupData.setTotalSize(
                                    groupData.getTotalSize() - fileToBeRemoved.fileSize);
                            groupData.setCount(groupData.getCount() - 1);
                            iter.remove();
                        } else {
                            // An empty subgroup is removed without any change to the totals.
                            if (subgroup.isEmpty()) {
                                iter.remove();
                            }
                        }
                    }
                }
            } else {
                // Ungrouped files are all checked in one pass, with no break.
                List<MediaFile> files = groupData.getFiles();
                Iterator iter = files.iterator();
                while (iter.hasNext()) {
                    MediaFile file = (MediaFile) iter.next();
                    MediaFile uploadedFile = FileSyncDatabase.getInstance(context)
                            .getFileByMediaFile(file.fileId);
                    if (uploadedFile == null || !uploadedFile.isOnCloud()) {
                        groupData.setTotalSize(groupData.getTotalSize() - file.fileSize);
                        groupData.setCount(groupData.getCount() - 1);
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * The class lock stops two refreshes from fetching or pruning the shared cache at the same
     * time.
     */
    @WorkerThread
    public static synchronized boolean refreshOptimizeImages(Context context) {
        try {
            OptimizeStorageCache optimizeStorageCache = OptimizeStorageCache.getInstance();
            // The server is called only while a refresh is needed and the done flag is unset.
            // After a successful fetch the flag stays set, so later calls prune instead.
            if (optimizeStorageCache.needsRefresh()
                    && !(Boolean) UISetting.RefreshOptimizeApiDone.getValue(context)) {

                if (!NetworkUtil.isNetworkAvailable(context)) {
                    // This is the only false result, and the data is not marked as loaded.
                    return false;
                }

                VaultApiClient client = new VaultApiClient(context);
                optimizeStorageCache.storeOptimizeImages(context,
                        client.getOptimizeImageResults());
                UISetting.RefreshOptimizeApiDone.setValue(context, Boolean.TRUE);
            } else {
                removeDeletedMedia(optimizeStorageCache, context);
            }

            // This is reached only when a path succeeds. An exception skips it and is logged, and
            // the method still returns true.
            optimizeStorageCache.dataLoaded = true;
        } catch (Exception e) {
            logger.error("[Exception] Unable to get optimize images ", e);
        }
        return true;
    }
}
