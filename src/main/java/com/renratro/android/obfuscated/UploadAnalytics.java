/*
 * Turns media file lists and sync settings into string maps of counts and byte sizes, then sends
 * them as analytics events through AnalyticsTracker. Photo and video figures come from
 * buildFileTotals, which skips files with no file type, or from countPhotosAndVideos, which skips
 * null entries. buildTotalsMap writes six keys, and its combined totals are sums of the photo and
 * video figures. Files that are neither photo nor video add nothing. The send methods then add
 * event-specific keys read from settings and sync state.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncErrorCode;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.AnalyticEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadAnalytics {
   @NonNull
   public static Map<String, String> buildFileTotals(@NonNull List<MediaFile> files) {
      Iterator iterator = files.iterator();
      long photoCount = 0L;
      long videoCount = 0L;
      long photoSize = 0L;
      long videoSize = 0L;

      while(true) {
         while(true) {
            while(iterator.hasNext()) {
               MediaFile file = (MediaFile)iterator.next();
               // Only files with a non-null fileType are classified and counted.
               if (file.fileType != null) {
                  if (file.isPhoto()) {
                     ++photoCount;
                     photoSize += file.fileSize;
                  } else if (file.isVideo()) {
                     ++videoCount;
                     videoSize += file.fileSize;
                  }
               }
            }

            // The enclosing loops never repeat: the method returns as soon as the iterator is
            // exhausted.
            return buildTotalsMap(photoCount, photoSize, videoCount, videoSize);
         }
      }
   }

   @NonNull
   public static HashMap<String, String> buildTotalsMap(long photoCount, long photoSize, long videoCount, long videoSize) {
      // The capacity is only a starting size. Six keys are put, and callers add more keys to the
      // returned map.
      HashMap map = new HashMap(12);
      map.put("totalPhotos", String.valueOf(photoCount));
      map.put("totalVideos", String.valueOf(videoCount));
      map.put("totalPhotoSize", String.valueOf(photoSize));
      map.put("totalVideoSize", String.valueOf(videoSize));
      // For example, 3 photos totalling 2000 bytes and 1 video of 5000 bytes give totalFiles 4 and
      // totalFileSize 7000.
      map.put("totalFiles", String.valueOf(photoCount + videoCount));
      map.put("totalFileSize", String.valueOf(photoSize + videoSize));
      return map;
   }

   @NonNull
   public static HashMap<String, String> buildTotalsMapFromList(@NonNull List<MediaFile> files) {
      long[] counts = countPhotosAndVideos(files);
      // Indexes 0 and 2 hold the photo count and size, and 1 and 3 hold the video count and size,
      // reordered to match buildTotalsMap's parameters.
      return buildTotalsMap(counts[0], counts[2], counts[1], counts[3]);
   }

   public static HashMap<String, String> buildFileDetails(@NonNull MediaFile file) {
      HashMap map = new HashMap(14);
      map.put("fileSize", String.valueOf(file.fileSize));
      map.put("fileType", file.fileType);
      // The extension is derived from fileName. fileType is stored as is, even when null, which
      // HashMap accepts.
      map.put("fileExtension", MimeUtils.getExtension(file.fileName));
      return map;
   }

   public static long[] countFilesInState(@NonNull Context context, @NonNull FileState state) {
      // Selects rows whose FileState column equals the state's operation code.
      String[] selectionArgs = new String[]{String.valueOf(state.getOperationCode())};
      return countPhotosAndVideos(FileSyncDatabase.getInstance(context).queryFiles("FileState = ? ", selectionArgs, null, true));
   }

   // Returns {photoCount, videoCount, photoSize, videoSize}.
   public static long[] countPhotosAndVideos(@NonNull List<MediaFile> files) {
      long photoCount = 0L;
      long videoCount = 0L;
      long photoSize = 0L;
      long videoSize = 0L;
      Iterator iterator = files.iterator();

      while(true) {
         while(true) {
            MediaFile file;
            do {
               if (!iterator.hasNext()) {
                  return new long[]{photoCount, videoCount, photoSize, videoSize};
               }

               file = (MediaFile)iterator.next();
            } while(file == null);

            if (file.isPhoto()) {
               ++photoCount;
               photoSize += file.fileSize;
            } else if (file.isVideo()) {
               ++videoCount;
               videoSize += file.fileSize;
            }
         }
      }
   }

   public static void sendBackupSuccess(@NonNull Context context, @NonNull Map<MediaFile, Long> backupTimes) {
      Map map = new HashMap(8);
      boolean cellularUpload = false;
      long photoSize = 0L;
      long videoSize = 0L;
      long backupTime = 0L;
      int videoCount = 0;
      int photoCount = 0;

      MediaFile file;
      // backupTime is added after each pass of the loop body for every key, including files that
      // are neither photo nor video. For example, a photo at 1200 and a video at 800 give
      // totalBackupTime 2000.
      for(Iterator iterator = backupTimes.keySet().iterator(); iterator.hasNext(); backupTime += backupTimes.get(file)) {
         file = (MediaFile)iterator.next();
         if (file.isPhoto()) {
            photoSize += file.fileSize;
            ++photoCount;
         } else if (file.isVideo()) {
            videoSize += file.fileSize;
            ++videoCount;
         }
      }

      boolean resumedFromHeat;
      // A latest start result of 150 or a set heated flag both count as resuming after the device
      // was heated.
      if ((Integer)SyncSetting.LatestSyncStartRequestResult.getValue(context) != 150 && !(Boolean)SyncDeviceSetting.DeviceWasHeated.getValue(context)) {
         resumedFromHeat = false;
      } else {
         resumedFromHeat = true;
      }

      map.put("totalFiles", String.valueOf(photoCount + videoCount));
      map.put("totalPhotos", String.valueOf(photoCount));
      map.put("totalVideos", String.valueOf(videoCount));
      map.put("totalFileSize", String.valueOf(photoSize + videoSize));
      map.put("totalPhotoSize", String.valueOf(photoSize));
      map.put("totalVideoSize", String.valueOf(videoSize));
      map.put("totalBackupTime", String.valueOf(backupTime));
      // cellularUpload is true only when the backup connection type is Any.
      if (SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Any) {
         cellularUpload = true;
      }

      map.put("cellularUpload", String.valueOf(cellularUpload));
      if (resumedFromHeat) {
         map.put("resumedFrom", "DeviceHeated");
         // Clearing the flag means the next success event reports resumedFrom again only if the
         // flag is set again or the start result is still 150.
         SyncDeviceSetting.DeviceWasHeated.setValue(context, Boolean.FALSE);
      }

      AnalyticsTracker.trackEvent(context, AnalyticEvent.SuccessBackup.toString(), map);
   }

   public static void sendUploadPausedByError(@NonNull Context context, String errorType) {
      Map map = new HashMap(1);
      map.put("errorType", errorType);
      AnalyticsTracker.trackEvent(context, AnalyticEvent.FileUploadPaused.toString(), map);
   }

   public static void sendFilesToBeUploaded(@NonNull Context context, @NonNull List<MediaFile> files, long scanTime) {
      Map map = buildFileTotals(files);
      map.put("totalScanTime", String.valueOf(scanTime));
      map.put("firstScan", String.valueOf(((Boolean)FileSyncSetting.FirstScan.getValue(context)).booleanValue()));
      AnalyticsTracker.trackEvent(context, AnalyticEvent.FilesToBeUploaded.toString(), map);
   }

   public static void sendFilesSkipped(@NonNull Context context, @NonNull List<MediaFile> files) {
      Map map = buildFileTotals(files);
      // firstBackup is true while the first upload event has not yet been marked as sent.
      map.put("firstBackup", String.valueOf(!(Boolean)FileSyncSetting.FirstUploadEventSent.getValue(context)));
      AnalyticsTracker.trackEvent(context, AnalyticEvent.FilesSkipped.toString(), map);
   }

   public static void sendUploadSuccess(@NonNull Context context, @NonNull ArrayList<MediaFile> files, long backupTime) {
      Map map = buildTotalsMapFromList(files);
      map.put("totalBackupTime", String.valueOf(backupTime));
      map.put("cellularUpload", String.valueOf(SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Any));
      // Uses the same heating test as sendBackupSuccess, but leaves the heated flag set.
      if ((Integer)SyncSetting.LatestSyncStartRequestResult.getValue(context) == 150 || (Boolean)SyncDeviceSetting.DeviceWasHeated.getValue(context)) {
         map.put("resumedFrom", "DeviceHeated");
      }

      AnalyticsTracker.trackEvent(context, AnalyticEvent.SuccessFileUpload.toString(), map);
   }

   public static void sendUploadPaused(@NonNull Context context, @NonNull List<MediaFile> files, String errorType, @Nullable Exception exception) {
      SyncErrorCode errorCode = MediaFileSyncHelper.getBackupErrorCode(context);
      long timeSpent = SyncState.getInstance().getTimestamp();
      String type = errorType;
      // While sync is paused, the event reports BackupStoppedByOS and discards the caller's
      // errorType, so that code's name is used instead.
      if (SyncState.getInstance().isPaused()) {
         errorCode = SyncErrorCode.BackupStoppedByOS;
         type = null;
      }

      long[] counts = countPhotosAndVideos(files);
      Map map = buildTotalsMap(counts[0], counts[2], counts[1], counts[3]);
      map.put("errorCode", String.valueOf(errorCode.getErrorCode()));
      // A null errorType falls back to the error code's enum name.
      String text = type;
      if (type == null) {
         text = errorCode.name();
      }

      map.put("errorType", text);
      text = errorCode.getErrorMessage();
      String errorMessage;
      // With an exception, errorMessage is the full stack trace of the unwrapped exception instead
      // of the error code's message.
      if (exception != null) {
         StringWriter stringWriter = new StringWriter();
         PrintWriter printWriter = new PrintWriter(stringWriter);
         ExceptionHelper.unwrap(exception).printStackTrace(printWriter);
         errorMessage = stringWriter.toString();
      } else {
         errorMessage = text;
      }

      // timeSpent is added only when it is positive. Zero or a negative value leaves the key out.
      if (timeSpent > 0L) {
         map.put("timeSpent", String.valueOf(timeSpent));
      }

      map.put("errorMessage", errorMessage);
      AnalyticsTracker.trackEvent(context, AnalyticEvent.FileUploadPaused.toString(), map);
   }

   public static void sendLargeFileUnsupported(@NonNull Context context, @NonNull MediaFile file) {
      AnalyticsTracker.trackEvent(context, AnalyticEvent.LargeFileUnSupported.toString(), buildFileDetails(file));
   }

   public static void sendLargeFileUploaded(@NonNull Context context, @NonNull MediaFile file) {
      AnalyticsTracker.trackEvent(context, AnalyticEvent.LargeFileUploaded.toString(), buildFileDetails(file));
   }

   public static void sendBackupFailed(@NonNull Context context) {
      Map map = new HashMap(1);
      // The error type is always CloudStorageExceeded, whatever the caller.
      map.put("errorType", "CloudStorageExceeded");
      AnalyticsTracker.trackEvent(context, AnalyticEvent.FailBackup.toString(), map);
   }
}
