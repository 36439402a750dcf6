/*
 * Works out how many photos and videos are waiting for backup. It runs a MediaScanner pass over
 * the chosen media types and may announce the scan through a local broadcast. It then adds up the
 * pending photo and video counts kept in SyncSetting. refreshPendingIfEnabled picks the media
 * types from the device backup switches and skips all of this when both switches are off.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class PendingMediaCounter {
    public static Logger logger = LoggerFactory.getLogger(PendingMediaCounter.class);

    /**
     * The counts are read only after the scan and the optional broadcast. The result is the photo
     * count plus the video count, for example 3 photos and 2 videos give 5.
     */
    public static int refreshPendingCount(final Context context, final List<MediaType> mediaTypes,
                                          final boolean sendScanBroadcast) {
        int pendingPhotoCount;
        int pendingVideoCount;
        try {
            new MediaScanner(context).scan(mediaTypes, false);

            if (sendScanBroadcast) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("com.renratro.android.home.intent.sync.action.ScanForPendingBackupItemsPerformed"));
            }

            pendingPhotoCount = (Integer) SyncSetting.NumberPendingPhotos.getValue(context);
            pendingVideoCount = (Integer) SyncSetting.NumberPendingVideos.getValue(context);
        } catch (Exception e) {
            // Any failure during the scan, the broadcast or the reads is logged and reported as 0,
            // so a caller cannot tell a failure from having nothing pending.
            logger.error("Failed to get updated pending count", e);
            return 0;
        }

        return pendingPhotoCount + pendingVideoCount;
    }

    /**
     * Photos come before videos in the list. With only photos enabled the scan covers just Photo;
     * with both enabled it covers Photo and Video.
     */
    public static int refreshPendingIfEnabled(final Context context) {
        boolean photosEnabled = SyncDeviceSetting.BackupPhotosEnabled.getValue(context);
        boolean videosEnabled = SyncDeviceSetting.BackupVideosEnabled.getValue(context);

        List<MediaType> mediaTypes = new ArrayList<>(2);
        if (photosEnabled) {
            mediaTypes.add(MediaType.Photo);
        }
        if (videosEnabled) {
            mediaTypes.add(MediaType.Video);
        }

        // With both switches off, no scan or broadcast happens and the result is 0; otherwise the
        // scan broadcast is always sent.
        return mediaTypes.size() > 0 ? refreshPendingCount(context, mediaTypes, true) : 0;
    }
}
