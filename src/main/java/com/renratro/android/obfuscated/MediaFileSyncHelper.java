/*
 * Static helpers for media file sync. They check expiry on signed URLs, remove duplicates from
 * MediaFile lists and sort them, match local files or streams against a stored size and
 * fingerprint, and pick the reason a backup stopped. updateCloudStorageInfo copies storage figures
 * from a MediaFileSyncClient into settings. When the per-file size limit changes, it calls
 * deleteRestrictedFiles, which removes matching rows from FileSyncDatabase. Settings are read
 * through getValue(context), so each result depends on the values stored at call time.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.exifinterface.media.ExifInterface;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncErrorCode;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.CloudStorageInfo;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.util.LocalNotificationUtil;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaFileSyncHelper {

    public static Logger log = LoggerFactory.getLogger(MediaFileSyncHelper.class);

    /**
     * Reads the Expires value, in seconds, from a signed URL and reports expired only once the
     * current time is past it. A URL without that pattern, a null URL, or a number too large for a
     * long all return false, so callers treat them as still valid.
     */
    public static boolean isUrlExpired(String url) {
        try {
            // The whole string must match: some text, then "&Expires=", digits, "&Signature=", and
            // more text. So Expires can't be the first query parameter, and Signature must follow
            // it directly.
            Matcher m = Pattern.compile(".+\\&Expires\\=(\\d+)\\&Signature\\=.+").matcher(url);
            if (m.matches()) {
                // convert seconds to milliseconds
                long expiryTime = Long.parseLong(m.group(1)) * 1000;
                // Example: Expires=100 gives 100000 ms, long past, so this returns true.
                if (System.currentTimeMillis() > expiryTime) {
                    log.d("LocatorUrl is expired ");
                    return true;
                }
            }
        } catch (Exception e) {
            log.f("LocatorUrl error getting value " + e);
        }
        return false;
    }

    /**
     * Finds rows in FileState RESTRICTED whose FileSize is below the current FileSizeLimit and
     * deletes them from the database. Nothing is deleted when no rows match.
     */
    public static void deleteRestrictedFiles(@NonNull Context context) {
        // The placeholders are filled in order: first the state's operation code, then the limit
        // as a decimal string.
        String selection = "FileState = ? AND FileSize < ?";
        String[] selectionArgs = {
                String.valueOf(FileState.RESTRICTED.getOperationCode()),
                String.valueOf((Object) FileSyncSetting.FileSizeLimit.getValue(context))
        };
        List<MediaFile> unsupportedFiles =
                FileSyncDatabase.getInstance(context)
                        .queryFilesWithOptions(selection, selectionArgs, null, true, false);
        log.d("deleteRestrictedFilesFromDB count : " + unsupportedFiles.size());
        if (!unsupportedFiles.isEmpty()) {
            FileSyncDatabase.getInstance(context).deleteFiles(unsupportedFiles);
        }
    }

    /**
     * Picks a single cause, checked in priority order: Wi-Fi-only backup without Wi-Fi, then no
     * usable network, then missing media access, then battery below the configured threshold, then
     * a recorded high temperature. If none applies, the default BackupTerminated is returned.
     */
    public static SyncErrorCode getBackupErrorCode(@NonNull Context context) {
        SyncErrorCode errorCode = SyncErrorCode.BackupTerminated;

        // Check NoWifi
        SyncConnectionType backupConnectionType =
                (SyncConnectionType) SyncDeviceSetting.BackupConnectionType.getValue(context);
        boolean isNetworkBlocked = NetworkUtil.isNetworkBlocked(context);
        boolean isNetworkConnected = NetworkUtil.isNetworkConnected(context);
        // The Wi-Fi rule wins even when later checks would also fail. For example, a Wi-Fi-only
        // setting on cellular with low battery gives NoWifi.
        if (backupConnectionType == SyncConnectionType.Wifi && !NetworkUtil.isWifiConnected(context)) {
            errorCode = SyncErrorCode.NoWifi;
        } else if (isNetworkConnected && !isNetworkBlocked) {
            // Check NoMediaPermission
            if (!PermissionCheck.checkMediaAccess(context)) {
                errorCode = SyncErrorCode.NoMediaPermission;
            } else {
                // Check LowBattery
                if (!SyncStatusHelper.isBatteryAtLeast(context,
                        (Integer) SyncDeviceSetting.BackupBatteryThreshold.getValue(context))) {
                    errorCode = SyncErrorCode.LowBattery;
                } else {
                    // Check DeviceHeated
                    if ((Boolean) SyncSetting.HighTemperatureRecorded.getValue(context)) {
                        errorCode = SyncErrorCode.DeviceHeated;
                    }
                }
            }
        } else {
            // Reached when the network is not connected or is blocked.
            errorCode = SyncErrorCode.NoNetwork;
        }

        return errorCode;
    }

    /**
     * Drops, in place, every file whose fingerprint key matches an earlier one in the list.
     */
    public static void removeDuplicates(@NonNull List<MediaFile> fileList) {
        // HashSet.add returns false for a key already seen. So the first file with each key
        // survives, later ones are removed, and the survivors keep their order.
        java.util.Set<String> keys = new java.util.HashSet<>();
        fileList.removeIf(file -> !keys.add(buildFingerprintKey(file)));
    }

    public static String buildFingerprintKey(MediaFile file) {
        return formatFileKey(file.fileFingerPrint, file.fileSize, file.fileName);
    }

    /**
     * Joins the three parts with underscores. For example, "abc", 1024 and "a.jpg" give
     * "abc_1024_a.jpg"; a null part appears as "null".
     */
    public static String formatFileKey(String fingerPrint, long fileSize, String fileName) {
        return String.format("%s_%s_%s", fingerPrint, fileSize, fileName);
    }

    /**
     * Returns the EXIF DateTime as epoch milliseconds. It returns defValue when the file can't be
     * read, has no such tag, holds text that doesn't parse, or gives a time that is not positive.
     */
    public static long getExifDateOrDefault(String depositedFile, long defValue) {
        try {
            ExifInterface exif = new ExifInterface(depositedFile);
            // may return null when the media has no exif date
            String dateTimestamp = exif.getAttribute(ExifInterface.TAG_DATETIME);
            // The EXIF DateTime text carries no time zone, so SimpleDateFormat reads it in the
            // device's default zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

            // A null dateTimestamp makes parse throw, and the catch turns that into defValue.
            Date date = sdf.parse(dateTimestamp);
            if (date.getTime() > 0) return date.getTime();
        } catch (Exception e) {
            return defValue;
        }
        return defValue;
    }

    /**
     * Checks the thumbnail URL of the newest completed file in the database. With no such file or
     * no thumbnail URL, it reports expired.
     */
    public static boolean isThumbnailUrlExpired(@NonNull Context context) {
        MediaFile file = FileSyncDatabase.getInstance(context).getLatestCompletedFile();
        if (file != null && file.thumbUrl != null) {
            return isUrlExpired(file.thumbUrl);
        }
        return true;
    }

    /**
     * Prefers locatorUrl and falls back to completionUrl. When both are null, it reports not
     * expired.
     */
    public static boolean isLocatorUrlExpired(@NonNull MediaFile file) {
        String urlToCheck = file.locatorUrl;
        if (urlToCheck == null) {
            urlToCheck = file.completionUrl;
            if (urlToCheck == null) {
                log.d("LocatorUrl is null ");
                return false;
            }
        }

        return isUrlExpired(urlToCheck);
    }

    /**
     * The arguments are swapped so larger creation dates sort first: dates 200 and 100 give -1,
     * which puts 200 ahead. Long.compare avoids the overflow a subtraction could hit.
     */
    public static int compareByCreationDate(MediaFile file1, MediaFile file2) {
        return Long.compare(file2.fileCreationDate, file1.fileCreationDate);
    }

    /** Checks if {@link MediaFile} matches file's signature */
    public static boolean matchesFileSignature(@NonNull MediaFile file, @NonNull File f) {
        try {
            // Length is compared first, so a size mismatch skips hashing the file.
            if (file.fileSize != f.length()) {
                return false;
            } else {
                // Compares the digest from FileDigestUtils.hashFile with the stored fingerprint
                // using equals, so the text must match exactly, including letter case.
                final boolean matchingSHA256Signature =
                        FileDigestUtils.hashFile(f).equals(file.fileFingerPrint);
                if (!matchingSHA256Signature) return false;
            }
        } catch (IOException e) {
            // A read failure counts as a mismatch.
            log.s("Exception while matchesSignature using file path ", e);
            return false;
        }
        return true;
    }

    /** Checks if {@link MediaFile} matches input stream's signature */
    public static boolean matchesStreamSignature(@NonNull MediaFile file, @NonNull InputStream in) {
        // Unlike the file version, there is no size check first; the stored size goes to
        // hashStream along with the stream. The stream is not closed here, so the caller still
        // owns it.
        try {
            final boolean matchingSHA256Signature =
                    FileDigestUtils.hashStream(in, file.fileSize).equals(file.fileFingerPrint);
            if (!matchingSHA256Signature) return false;
        } catch (IOException e) {
            log.s("Exception while matchesSignature using input stream", e);
            return false;
        }
        return true;
    }

    /**
     * sort in place in descending, used for desc order
     *
     * @param fileList file needing sorting
     */
    public static void sortByCreationDate(@NonNull List<MediaFile> fileList) {
        // Collections.sort is stable, so files with equal creation dates keep their input order.
        Collections.sort(
                fileList,
                (o1, o2) -> compareByCreationDate(o1, o2));
    }

    /**
     * Updates the cloud storage settings and triggers the Local Notification
     *
     * @param context the Context
     * @param client the {@link MediaFileSyncClient}
     */
    @WorkerThread
    public static void updateCloudStorageInfo(
            @NonNull Context context, @NonNull MediaFileSyncClient client) {
        // Any failure, including one from the client call, is logged and swallowed. If it happens
        // midway, some settings are already written.
        try {
            // When info is null, nothing is stored and no notification is published.
            final CloudStorageInfo info = client.getCloudStorageInfo();

            // The notification at the end is published on every call that gets non-null info,
            // whether or not the limit changed.
            if (info != null) {
                // Example: a storageLimit of 5 MB is stored as 5 × 1024 × 1024 = 5242880 bytes.
                FileSyncSetting.FileStorageLimit.setValue(
                        context, info.storageLimit * 1024L * 1024L); // Convert MB to bytes
                FileSyncSetting.FileStorageUsed.setValue(
                        context, info.storageUsed * 1024L * 1024L); // Convert MB to bytes
                FileSyncSetting.NumberOfFilesInCloud.setValue(context, info.numberOfFiles);
                FileSyncSetting.StorageDisplayName.setValue(context, info.storageDisplayName);
                DeviceSetting.PlanName.setValue(context, info.planName);

                // Example: a fileSizeLimitInMB of 100 becomes 104857600 bytes.
                final long newLimit = info.fileSizeLimitInMB * 1024 * 1024L;

                FileSyncSetting fileSizeLimit = FileSyncSetting.FileSizeLimit;
                // Only a changed limit is saved and triggers cleanup, so repeated calls with the
                // same value don't rerun the database query.
                if (((Long) fileSizeLimit.getValue(context)).longValue() != newLimit) {
                    fileSizeLimit.setValue(context, newLimit);

                    log.d("FileSizeLimitChanged to : " + String.valueOf((Object) fileSizeLimit.getValue(context)));
                    // Runs after the new limit is saved, because deleteRestrictedFiles reads
                    // FileSizeLimit for its query.
                    deleteRestrictedFiles(context);
                }

                // Trigger Local Notif
                LocalNotificationUtil.getInstance()
                        .publish(LocalNotificationUtil.DataType.TYPE_STORAGE_SUBSCRIPTION_REMINDER);
            }
        } catch (Exception e) {
            log.e("Error updating Cloud storage", e);
        }
    }
}
