/*
 * Builds the lists of throwback items from two sources and keeps them cached in ThrowbackStore.
 * Device throwbacks come from a file-database query for photos modified within a few days of
 * today's date in each past year. Server throwbacks come from offers returned by VaultApiClient.
 * Both paths prune cached entries, drop trashed or deleted files, sort the files by creation date,
 * preload images through Glide, save the items they keep and delete stale ones. The two list
 * builders block on database and network work, so they are marked for worker threads. Date
 * formatting and analytics parameters are provided alongside.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.model.OfferRangeUnit;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.mediabackup.vault.model.ThrowbackOffer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ThrowbackHelper {
    public static final Logger LOGGER = LoggerFactory.getLogger(ThrowbackHelper.class);

    /**
     * Returns at most count items, oldest insertDate first. The values are copied into a new list
     * before sorting, so the map is not reordered; when count is smaller than the list, a subList
     * view is returned. Example: insert dates 30, 10 and 20 with count 2 give the items dated 10
     * and 20.
     */
    public static List<ThrowbackItem> limitByInsertDate(
            Map<String, ThrowbackItem> throwbackMap, int count) {
        List<ThrowbackItem> throwbacks = new ArrayList<>(throwbackMap.values());
        throwbacks.sort(Comparator.comparingLong(item -> item.insertDate));
        return count >= throwbacks.size() ? throwbacks : throwbacks.subList(0, count);
    }

    /**
     * Returns up to minCount device throwbacks, checking year offsets 1 through count. For each
     * offset it reuses the cached item with the matching id, or else queries that year's window
     * and saves a new item; offsets with no usable files are skipped. Cached device items that
     * were not reused, including those for offsets after an early stop, are deleted from the store
     * before returning.
     */
    @NonNull
    @WorkerThread
    public static List<ThrowbackItem> getDeviceThrowbacks(Context context, int count, int minCount) {
        Map<String, ThrowbackItem> deviceNotification = new HashMap<>(count);
        // Cached items that survive are keyed by id, so the loop below can take them over and
        // whatever is left afterwards can be deleted.
        for (ThrowbackItem cachedThrowback : ThrowbackStore.getInstance().getDeviceThrowbacks()) {
            // Drop cached throwbacks whose media file list is missing.
            if (cachedThrowback.mediaFiles == null) {
                ThrowbackStore.getInstance().delete(cachedThrowback);
                continue;
            }
            removeTrashedOrDeleted(cachedThrowback.mediaFiles);
            if (!cachedThrowback.mediaFiles.isEmpty()) {
                deviceNotification.put(cachedThrowback.getId(), cachedThrowback);
            } else {
                // Delete cached throwbacks whose media files were all trashed or deleted.
                LOGGER.log("No media files from existing device throwback: " + cachedThrowback.toString());
                ThrowbackStore.getInstance().delete(cachedThrowback);
            }
        }
        long now = System.currentTimeMillis();
        // Today's date in the throwback date format. It is stored on new items and is passed into
        // each generated id.
        String executionDate = formatDate(context, now, false, false);
        List<ThrowbackItem> throwbackItems = new ArrayList<>(minCount);
        String[] excludeTags = context.getResources().getStringArray(R.array.throwback_exclude_tags);
        // The five placeholders are bound in order to: the photo MIME prefix, the window start,
        // the window end, the trashed state code, the deleted state code and the trash operation
        // code.
        StringBuilder selection = new StringBuilder("MimeType LIKE ? AND ");
        selection.append("DateModified BETWEEN ? AND ? AND ");
        selection.append("FileState != ? AND ");
        selection.append("FileState != ? AND ");
        selection.append("FileOperation != ?");

        // Each exclude tag is written into the selection text itself rather than bound as an
        // argument.
        for (String tag : excludeTags) {
            // Exclude paths containing any of the excluded tags.
            selection.append(" AND FilePath NOT LIKE '%").append(tag).append("%'");
        }
        // Offset i stands for i years ago; each offset is tried in ascending order.
        for (int i = 1; i <= count; i++) {
            // The window runs from the start of the day three days before today to the end of the
            // day three days after, moved back i years.
            long startDate = getYearsAgoBoundary(now, i, false);
            long endDate = getYearsAgoBoundary(now, i, true);

            String id = ThrowbackItem.generateId(i, executionDate, OfferRangeUnit.Y);
            // Removing the match from the map marks the cached item as reused, so the cleanup
            // after the loop keeps it.
            ThrowbackItem deviceThrowback = deviceNotification.remove(id);
            if (deviceThrowback == null) {
                String[] args = {
                        MediaType.Photo.getMainType() + "%",
                        String.valueOf(startDate), String.valueOf(endDate),
                        String.valueOf(FileState.TRASHED.getOperationCode()),
                        String.valueOf(FileState.DELETED.getOperationCode()),
                        String.valueOf(FileOperation.Trash.getOperationCode())};
                // Returns at most nine photo files, newest DateModified first. Files in the
                // trashed or deleted state, or with a trash operation, are excluded.
                List<MediaFile> mediaFiles = FileSyncDatabase.getInstance(context)
                        .queryFiles(selection.toString(), args, "DateModified DESC LIMIT 9", false);
                LOGGER.log("Getting throwbacks from " + i + " year(s) ago: " +
                        formatDate(context, startDate, true, false) + " - " +
                        formatDate(context, endDate, true, false) +
                        " number of files: " + mediaFiles.size());
                if (!mediaFiles.isEmpty()) {
                    deviceThrowback = new ThrowbackItem();
                    deviceThrowback.isNew = true;
                    deviceThrowback.date = executionDate;
                    deviceThrowback.origin = ThrowbackItem.Origin.Device;
                    deviceThrowback.rangeValue = i;
                    deviceThrowback.rangeUnit = OfferRangeUnit.Y;
                    deviceThrowback.startDate = startDate;
                    deviceThrowback.endDate = endDate;
                    // The query ordered the files by modification date; they are re-sorted by
                    // creation date before being stored.
                    MediaFileSyncHelper.sortByCreationDate(mediaFiles);
                    deviceThrowback.mediaFiles = mediaFiles;
                    deviceThrowback.fileIds = new ArrayList<>(mediaFiles.size());
                    deviceThrowback.insertDate = System.currentTimeMillis();
                    // Each file is referenced by its fileId, or by its local id as text when
                    // fileId is null. Later calls reload the files through these ids.
                    for (MediaFile mediaFile : mediaFiles) {
                        deviceThrowback.fileIds.add(mediaFile.fileId != null ?
                                mediaFile.fileId : String.valueOf(mediaFile.id));
                    }
                    ThrowbackStore.getInstance().save(deviceThrowback);
                } else {
                    continue;
                }
            } else {
                LOGGER.log("Existing throwbacks for this day found: " + deviceThrowback);
                // A reused item's files are reloaded by id, so files that were trashed or deleted
                // since it was saved are dropped here.
                deviceThrowback.mediaFiles = ThrowbackStore.getInstance().getMediaFilesByIds(deviceThrowback.fileIds);
                removeTrashedOrDeleted(deviceThrowback.mediaFiles);
                if (deviceThrowback.mediaFiles.isEmpty()) {
                    // Skip the throwback when none of its files can be found anymore.
                    LOGGER.log("Existing throwbacks has empty media files: " + deviceThrowback);
                    continue;
                }
                MediaFileSyncHelper.sortByCreationDate(deviceThrowback.mediaFiles);
            }
            preloadThumbnails(context, deviceThrowback.mediaFiles);
            throwbackItems.add(deviceThrowback);
            // Stops as soon as minCount items are collected. With minCount 0 this check never
            // matches, so all count offsets are processed.
            if (throwbackItems.size() == minCount) {
                break;
            }
        }
        for (ThrowbackItem deviceNoti : deviceNotification.values()) {
            // Delete cached device throwbacks that were not reused
            ThrowbackStore.getInstance().delete(deviceNoti);
        }
        return throwbackItems;
    }

    /**
     * @param context    The context
     * @param millis     The millisec value to use to set the date to format.
     * @param preUpdate  Whether to use the date range log format instead of the date format.
     * @param ignoreMins Format the current time instead of {@code millis}.
     * @return The formatted date
     */
    public static String formatDate(Context context, long millis, boolean preUpdate, boolean ignoreMins) {
        // Starts from the current time, which is replaced by millis in the default time zone
        // unless ignoreMins is true. With ignoreMins true the millis argument has no effect and
        // the result is today's date.
        Calendar now = Calendar.getInstance();
        if (!ignoreMins) {
            now.setTimeInMillis(millis);
            now.setTimeZone(TimeZone.getDefault());
        }
        int formatId = preUpdate
                ? com.renratro.android.mediabackup.vault.R.string.throwback_date_range_log_format
                : com.renratro.android.mediabackup.vault.R.string.throwback_date_format;
        // The pattern comes from a string resource and is applied with the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(formatId), Locale.getDefault());
        return sdf.format(now.getTime());
    }

    @NonNull
    public static HashMap<String, String> toAnalyticsParams(@Nullable ThrowbackItem throwback) {
        // The map always contains firstBackupCompleted, and a null throwback yields only that
        // entry. The range entry uses the unit's text as its key, so a two-year item maps that
        // text to "2".
        HashMap<String, String> params = new HashMap<>();
        if (throwback != null) {
            params.put("curationSource", throwback.origin.name());
            params.put("campaignGroup", throwback.getCampaignGroup());
            // clickedBefore is the inverse of isNew.
            params.put("clickedBefore", String.valueOf(!throwback.isNew));
            params.put(throwback.rangeUnit.getText(), String.valueOf(throwback.rangeValue));
            if (throwback.title != null) {
                params.put("title", throwback.title);
            }
        }
        params.put("firstBackupCompleted", String.valueOf(AppUtils.isFileSyncReady()));
        return params;
    }

    /**
     * Returns the start (00:00:00.000) or the end (23:59:59.999) of the day three days before or
     * after the day of time, moved back year years, in the default time zone. Example: with time
     * on day 100 and year 1, the start is when day 97 begins and the end is when day 103 ends,
     * each one year earlier, which gives a seven-day window.
     */
    public static long getYearsAgoBoundary(long time, int year, boolean endOfDay) {
        Calendar toModifyYear = Calendar.getInstance();
        toModifyYear.setTimeInMillis(time);
        toModifyYear.setTimeZone(TimeZone.getDefault());

        toModifyYear.set(Calendar.MILLISECOND, endOfDay ? 999 : 0);
        toModifyYear.set(Calendar.SECOND, endOfDay ? 59 : 0);
        toModifyYear.set(Calendar.MINUTE, endOfDay ? 59 : 0);
        toModifyYear.set(Calendar.HOUR_OF_DAY, endOfDay ? 23 : 0);
        int dayOfYear = toModifyYear.get(Calendar.DAY_OF_YEAR);
        // Calendar is lenient by default, so a day of year below 1 or past the end of the year
        // rolls into the adjacent year. The get(YEAR) call on the next line reads that rolled-over
        // year before the years are subtracted.
        toModifyYear.set(Calendar.DAY_OF_YEAR, endOfDay ? dayOfYear + 3 : dayOfYear - 3);
        toModifyYear.set(Calendar.YEAR, toModifyYear.get(Calendar.YEAR) - year);
        return toModifyYear.getTimeInMillis();
    }

    /**
     * Returns up to minCount server throwbacks, oldest insertDate first, or an empty list when the
     * skip preference is set. Valid cached items are merged with the offers from the API: matching
     * items are updated, unknown entries are added as new, items missing from the response are
     * deleted, and each kept item is saved. If the request or the merging throws, the error is
     * logged and the items gathered so far are still returned.
     */
    @NonNull
    @WorkerThread
    public static List<ThrowbackItem> getServerThrowbacks(Context context, int minCount) {
        if (PreferenceChecks.shouldSkipThrowbacks()) {
            return new ArrayList<>(0);
        }

        long now = System.currentTimeMillis();
        Map<String, ThrowbackItem> serverNotifications = new HashMap<>();
        // Cached items that have expired or have lost all their files are deleted before the
        // request. The rest get their files reloaded and are keyed by id for matching.
        for (ThrowbackItem cachedThrowback : ThrowbackStore.getInstance().getServerThrowbacks()) {
            // Remove expired items from cache.
            if (cachedThrowback.expirationDate <= now) {
                ThrowbackStore.getInstance().delete(cachedThrowback);
                continue;
            }
            cachedThrowback.mediaFiles = ThrowbackStore.getInstance().getMediaFilesByIds(cachedThrowback.fileIds);
            removeTrashedOrDeleted(cachedThrowback.mediaFiles);
            if (!cachedThrowback.mediaFiles.isEmpty()) {
                MediaFileSyncHelper.sortByCreationDate(cachedThrowback.mediaFiles);
                serverNotifications.put(cachedThrowback.getId(), cachedThrowback);
            } else {
                // Remove the throwbacks with no media files.
                LOGGER.log("No media files from existing server throwback: " + cachedThrowback.toString());
                ThrowbackStore.getInstance().delete(cachedThrowback);
            }
        }

        try {
            VaultApiClient apiClient = new VaultApiClient(context);
            List<ThrowbackOffer> throwbackOffers = apiClient.getThrowbacks();
            // With no offers, the surviving cache is returned as is, and no cached item is deleted
            // for being absent.
            if (throwbackOffers.isEmpty()) {
                return limitByInsertDate(serverNotifications, minCount);
            }
            Set<String> newServerNotifications = new HashSet<>();
            // Limits the cloud-file fetch below to the first new item in each call whose file ids
            // are not all found locally.
            boolean checkSyncAndCallClientsOnce = false;
            // The skip preference is checked again before each offer. Returning there also skips
            // the stale-item cleanup after the loop.
            for (ThrowbackOffer throwbackOffer : throwbackOffers) {
                // Stop early and return the throwbacks collected so far.
                if (PreferenceChecks.shouldSkipThrowbacks()) {
                    return limitByInsertDate(serverNotifications, minCount);
                }
                for (ThrowbackItem throwbackItem : throwbackOffer.value) {
                    // Default to years when no range unit is given.
                    if (throwbackItem.rangeUnit == null) {
                        throwbackItem.rangeUnit = OfferRangeUnit.Y;
                    }
                    String id = ThrowbackItem.generateId(throwbackItem.rangeValue, throwbackOffer.photoCollectionId, throwbackItem.rangeUnit);
                    ThrowbackItem serverThrowback = serverNotifications.get(id);
                    // An unknown entry is adopted as a new item. It gets the offer's collection
                    // fields, the files looked up by its fileIds and the current time as
                    // insertDate, and it is added to the map.
                    if (serverThrowback == null) {
                        throwbackItem.isNew = true;
                        throwbackItem.origin = ThrowbackItem.Origin.Server;
                        throwbackItem.mediaFiles = ThrowbackStore.getInstance().getMediaFilesByIds(throwbackItem.fileIds);
                        throwbackItem.photoCollectionCode = throwbackOffer.photoCollectionCode;
                        throwbackItem.photoCollectionId = throwbackOffer.photoCollectionId;
                        throwbackItem.insertDate = System.currentTimeMillis();
                        serverThrowback = throwbackItem;
                        serverNotifications.put(serverThrowback.getId(), serverThrowback);
                    }
                    // Fills in insertDate for cached items that have none, so that
                    // limitByInsertDate can order them.
                    if (serverThrowback.insertDate == 0) {
                        serverThrowback.insertDate = System.currentTimeMillis();
                    }
                    // Records the id as present in this response. Only ids recorded here survive
                    // the cleanup after the loop.
                    newServerNotifications.add(serverThrowback.getId());
                    // Always update with the latest backend date.
                    serverThrowback.expirationDate = throwbackOffer.validUntil;
                    // ignoreMins is true here, so the stored date is today's date rather than
                    // validFrom.
                    serverThrowback.date = formatDate(context, throwbackOffer.validFrom, false, true);

                    // Fetch remote file changes once when a new throwback references files missing locally.
                    if (!checkSyncAndCallClientsOnce && serverThrowback.isNew &&
                            serverThrowback.mediaFiles.size() != serverThrowback.fileIds.size()) {
                        LOGGER.log("Calling RemoteFileChangeHandler for portent new file " +
                                serverThrowback.fileIds.toString());
                        // Fetches remote file changes, then reloads and filters the files. Ids
                        // that are still missing are only logged.
                        new MediaFileLister(context, new MediaFileSyncClient(context)).fetchCloudFiles();
                        serverThrowback.mediaFiles = ThrowbackStore.getInstance()
                                .getMediaFilesByIds(serverThrowback.fileIds);
                        removeTrashedOrDeleted(serverThrowback.mediaFiles);
                        if (serverThrowback.mediaFiles.size() != serverThrowback.fileIds.size()) {
                            List<String> unfoundFiles = new ArrayList<>(serverThrowback.fileIds.size());
                            for (String id1 : serverThrowback.fileIds) {
                                boolean found = false;
                                for (MediaFile file : serverThrowback.mediaFiles) {
                                    if (file.fileId.equals(id1)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    unfoundFiles.add(id1);
                                }
                            }
                            LOGGER.log("Unable to get the media file from item.fileIds even after try to get from server: " +
                                    unfoundFiles.toString());
                        }
                        checkSyncAndCallClientsOnce = true;
                    }
                    // Files of a newly adopted item have not been filtered yet, so trashed or
                    // deleted ones are removed here.
                    removeTrashedOrDeleted(serverThrowback.mediaFiles);
                    if (!serverThrowback.mediaFiles.isEmpty()) {
                        MediaFileSyncHelper.sortByCreationDate(serverThrowback.mediaFiles);
                        preloadThumbnails(context, serverThrowback.mediaFiles);
                        ThrowbackStore.getInstance().save(serverThrowback);
                    } else {
                        LOGGER.log("No media files from throwback: " + serverThrowback.toString());
                        // An item with no files left is taken out of the result map and is not
                        // saved.
                        serverNotifications.remove(serverThrowback.getId());
                    }
                }
            }
            // Delete the throwbacks the server no longer returns.
            Iterator<Map.Entry<String, ThrowbackItem>> iterator = serverNotifications.entrySet().iterator();
            // Entries are removed through the iterator so that the map can change while it is
            // being walked.
            while (iterator.hasNext()) {
                Map.Entry<String, ThrowbackItem> entry = iterator.next();
                if (!newServerNotifications.contains(entry.getKey())) {
                    ThrowbackStore.getInstance().delete(entry.getValue());
                    iterator.remove();
                }
            }
        } catch (Exception ex) {
            // Any exception, from the request or from the merging, ends processing. The map then
            // holds whatever cached and new items it had at that point.
            LOGGER.e("Exception while getting throwbacks from server", ex);
        }

        return limitByInsertDate(serverNotifications, minCount);
    }

    public static boolean isTrashedOrDeleted(MediaFile file) {
        return file.isTrashed() || file.isDeleted();
    }

    /**
     * Looks for each file at its original path, then at its generated thumbnail, then at its
     * downloaded temp file, and takes the first that exists. Glide is then asked to preload that
     * path. Integer.MIN_VALUE for both sizes is Glide's original-size value, so the image is
     * cached at full size.
     */
    @SuppressLint("CheckResult")
    public static void preloadThumbnails(Context context, List<MediaFile> mediaFiles) {
        String path = null;
        for (MediaFile mediaFile : mediaFiles) {
            File tempFile = new File(mediaFile.path);
            if (tempFile.exists()) {
                path = tempFile.getAbsolutePath();
            } else {
                tempFile = ThumbnailGenerator.getThumbnailFile(context, mediaFile);
                if (tempFile.exists()) {
                    path = tempFile.toString();
                } else {
                    tempFile = MediaDownloader.DownloadHelper.getTempFile(context, mediaFile);
                    if (tempFile.exists()) {
                        path = tempFile.toString();
                    }
                }
            }
            if (path != null) {
                com.bumptech.glide.Glide.with(context).load(path).preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }
        }
    }

    /**
     * Removes the matching files in place, so the list passed in must be modifiable. Callers rely
     * on this to filter the lists they keep.
     */
    public static void removeTrashedOrDeleted(List<MediaFile> mediaFiles) {
        mediaFiles.removeIf(file -> isTrashedOrDeleted(file));
    }
}
