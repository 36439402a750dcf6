/*
 * Downloads cloud media files into public storage as one sync task. processFile picks a
 * destination under DCIM or the app's Pictures folder, moving into a folder named after the file
 * id when the name is taken on disk or by another download in flight. It then either reuses a
 * valid helper temp file or resumes a ".partial" file in app-private storage by appending a
 * byte-range download. Next it checks the file's signature and copies it to the destination,
 * through MediaStore when the app targets R or later and as a plain file otherwise, then records
 * completion. runOperations waits on the queued futures in order and stops at the first error or a
 * cancel. DownloadHelper holds static helpers for a separate temp-file path with a URL refresh and
 * one retry.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.sync.exception.AmazonException;
import com.renratro.android.home.sync.exception.ETagMismatchException;
import com.renratro.android.home.sync.exception.FileDownloadCancelException;
import com.renratro.android.home.sync.exception.RetryOperationException;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class MediaDownloader extends OperationSyncTask {
    public final String filesDirPath;
    public final MediaScanner2 mediaScanner;
    public final ByteRangeDownloader rangeDownloader;
    public final String sessionId;
    /**
     * Claimed destination keys shared by concurrent processFile calls. A HashSet is not
     * thread-safe, so it is touched only inside synchronized (this).
     */
    public final Set<String> pendingFiles = new HashSet();

    /**
     * Waits on each future in submission order. A non-null Exception returned by a future is
     * thrown into the catches below: IO and security errors propagate unchanged, and most others
     * are wrapped in IOException.
     */
    @Override
    public boolean runOperations() throws IOException, GeneralSecurityException {
        boolean failed = false;
        Exception e = null;
        // The throttle gets the number of queued futures and the byte total before any wait
        // begins.
        this.transferThrottle.setTotals(this.futures.size(), this.pendingBytes);
        try {
            Iterator<Future<Exception>> iterator = this.futures.iterator();
            while (iterator.hasNext()) {
                Future<Exception> future = iterator.next();
                try {
                    Exception result = future.get();
                    if (result != null) {
                        e = result;
                        failed = true;
                        throw result;
                    } else if (DownloadCancelController.getInstance().isCancelled()) {
                        break;
                    }
                } catch (InterruptedException | ExecutionException ex) {
                    // A future that was interrupted or that threw is only logged. It does not set
                    // failed, and the loop moves on to the next future.
                    this.logger.warn("[InterruptedException | ExecutionException] while completing operation. ", ex);
                } catch (IOException | GeneralSecurityException ex) {
                    e = ex;
                    failed = true;
                    throw ex;
                } catch (Exception ex) {
                    e = ex;
                    failed = true;
                    this.logger.e("Uncaught exception thrown while performing operation. Wrapping this as an IOException", e);
                    throw new IOException(e);
                }
            }
            // A loop that ended through a cancel break also returns true, since failed stays
            // false.
            return !failed;
        } finally {
            shutdownExecutor();
            onOperationsFinished(failed, e);
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /** Pictures/<syncAppFolderName>, where downloads without a DCIM path go. */
    public String getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator
                + this.context.getString(R.string.syncAppFolderName)).getAbsolutePath();
    }

    /**
     * Concatenates with no separator: parent "/x/DCIM" and name "a.jpg" give "/x/DCIMa.jpg". Its
     * only use here is as a key in pendingFiles.
     */
    public final String joinPath(String directory, String name) {
        return directory + name;
    }

    @NonNull
    public MediaScanner2 getMediaScanner() {
        return this.mediaScanner;
    }

    /**
     * The file name is used as given and may hold path parts, which is why processFile checks the
     * result with isInsideDir.
     */
    public File getTargetFile(MediaFile mediaFile) {
        return new File(Environment.getExternalStoragePublicDirectory(getRelativeDir(mediaFile)), mediaFile.fileName);
    }

    /**
     * DCIM is chosen only when the file's recorded path starts with the absolute public DCIM path.
     * A null or any other path gives Pictures/<syncAppFolderName>.
     */
    public final String getRelativeDir(MediaFile mediaFile) {
        return (mediaFile.path == null || !mediaFile.path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath())) ? Environment.DIRECTORY_PICTURES + File.separator + this.context.getString(R.string.syncAppFolderName) : Environment.DIRECTORY_DCIM;
    }

    /**
     * Resumable download name in the app files directory; fileId "abc" gives "abc.partial".
     * cleanPartialFiles keeps or deletes files by this name.
     */
    public final String getPartialFileName(MediaFile mediaFile) {
        return mediaFile.fileId + ".partial";
    }

    /**
     * Order of steps: the media scanner is told the final path, the record is marked COMPLETE with
     * that path and saved, the helper temp file is deleted, and the updated item is broadcast
     * locally.
     */
    public final void finishDownload(MediaFile mediaFile, File file) {
        String absolutePath = file.getAbsolutePath();
        this.mediaScanner.scanFile(this.context, absolutePath, null);
        mediaFile.path = absolutePath;
        mediaFile.fileOperation = FileOperation.None;
        mediaFile.fileState = FileState.COMPLETE;
        FileSyncDatabase.getInstance(this.context).insertOrUpdateFile(mediaFile);
        DownloadHelper.deleteTempFile(this.context, mediaFile);
        Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
        intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", mediaFile);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Copies rather than renames, and reports an IOException as false instead of throwing it.
     * processFile turns false into a GeneralSecurityException.
     */
    public final boolean moveToDestination(MediaFile mediaFile, File sourceFile, File destinationFile) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        FileOutputStream fileOutputStream = null;
        try {
            // When the app targets R or later, output goes through a MediaStore insert built from
            // the display name, MIME type and relative path. destinationFile then supplies only
            // its name and whether it was nested under a fileId folder.
            if (PermissionCheck.targetsAtLeastR(this.context)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", destinationFile.getName());
                contentValues.put("mime_type", mediaFile.fileType);
                String relativeDir = getRelativeDir(mediaFile);
                String parent = destinationFile.getParent();
                Objects.requireNonNull(parent);
                // Reproduces the fileId subfolder that processFile adds on a name clash, e.g.
                // relative path DCIM becomes DCIM/<fileId>.
                if (parent.endsWith(mediaFile.fileId)) {
                    relativeDir = relativeDir + File.separator + mediaFile.fileId;
                }
                contentValues.put("relative_path", relativeDir);
                Uri insert = this.contentResolver.insert((mediaFile.isPhoto() ? MediaType.Photo : MediaType.Video).getUri(), contentValues);
                fileOutputStream = (FileOutputStream) this.contentResolver.openOutputStream(insert);
            } else {
                File parentFile = destinationFile.getParentFile();
                Objects.requireNonNull(parentFile);
                // A failed mkdirs is only logged. Opening the stream then throws
                // FileNotFoundException, which the IOException catch turns into false.
                if (!parentFile.exists() && !parentFile.mkdirs()) {
                    this.logger.warn("Failed to create output directory: " + destinationFile.getParentFile().getAbsolutePath() + " for file " + destinationFile.getAbsolutePath());
                }
                // Opened in overwrite mode, so any bytes already in the destination are replaced by
                // the copied data.
                fileOutputStream = new FileOutputStream(destinationFile, false);
            }
            this.logger.info("File downloaded to " + sourceFile.getAbsolutePath() + ". Transferring to destination file: " + destinationFile.getAbsolutePath());
            inputChannel = new FileInputStream(sourceFile).getChannel();
            outputChannel = fileOutputStream.getChannel();
            inputChannel.transferTo(0L, inputChannel.size(), outputChannel);
            // Context.deleteFile looks the name up in the app's private files directory. The
            // partial file and the temp file both live there, so the source is removed after the
            // copy.
            this.context.deleteFile(sourceFile.getName());
            return true;
        } catch (IOException e) {
            this.logger.warn("IOException while moving downloaded file from temp to save destination ", e);
            return false;
        } finally {
            IoUtils.closeQuietly(inputChannel, outputChannel, fileOutputStream);
        }
    }

    @Override
    public void update(Observable observable, Object obj) {
        this.logger.info("Observable Received", "" + obj);
    }

    /**
     * Static helpers for downloads kept as "<fileId>.<extension>" in the app files directory. This
     * is separate from the ".partial" files that processFile resumes.
     */
    public static class DownloadHelper {
        public static Logger logger = LoggerFactory.getLogger(DownloadHelper.class);

        /**
         * isAborted is polled on every write to stop a transfer. isCancelled decides afterwards
         * whether the stopped temp file is deleted or kept to resume.
         */
        public interface CancelSignal {
            boolean isAborted();

            boolean isCancelled();
        }

        public static void ensureParentDir(@NonNull File file) {
            File parentFile = file.getParentFile();
            // Nothing is thrown when the directory cannot be created; only a warning is logged,
            // and the later open fails instead.
            if (parentFile.exists() || parentFile.mkdirs()) {
                return;
            }
            logger.warn("Failed creating parent directory: " + parentFile.getAbsolutePath());
        }

        public static void deleteTempFile(Context context, @NonNull MediaFile mediaFile) {
            File tempFile = getTempFile(context, mediaFile);
            // A missing temp file is a no-op. The delete goes by name, which works because temp
            // files are created under getFilesDir.
            if (!tempFile.exists() || context.deleteFile(tempFile.getName())) {
                return;
            }
            logger.warn("Error deleting the temp file: " + tempFile.getAbsolutePath());
        }

        /**
         * Appends to the temp file and passes its current length as the resume offset. The
         * anonymous stream subclass throws InterruptedIOException on the first write after an
         * abort. Live photos use the ".mov" name and downloadVideoFile, while other files use
         * downloadFile. An AmazonException has its timing tracked and is then rethrown.
         */
        @WorkerThread
        public static void fetchToTempFile(@NonNull final Context context, @NonNull MediaFile mediaFile, @NonNull final CancelSignal cancelSignal) throws IOException {
            long currentTimeMillis = System.currentTimeMillis();
            FileOutputStream fileOutputStream = null;
            try {
                ByteRangeDownloader byteRangeDownloader = new ByteRangeDownloader();
                File tempFile = resolveTempFile(context, mediaFile, true);
                // Append mode keeps bytes from an earlier attempt, so a resumed download continues
                // after them rather than overwriting them.
                fileOutputStream = new FileOutputStream(tempFile, true) {
                    @Override
                    public void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
                        if (cancelSignal.isAborted()) {
                            throw new InterruptedIOException("Caller cancelled the download.");
                        }
                        super.write(buffer, offset, count);
                    }
                };
                // The clock is reset after the file is opened, so the tracked timing covers only
                // the transfer call.
                currentTimeMillis = System.currentTimeMillis();
                if (LivePhotoUtils.isLivePhotoSupported(context, mediaFile)) {
                    byteRangeDownloader.downloadVideoFile(context, mediaFile, fileOutputStream, tempFile.length());
                } else {
                    logger.d("Partial File length : " + tempFile.length());
                    byteRangeDownloader.downloadFile(context, mediaFile, fileOutputStream, tempFile.length());
                    FileDigestUtils.hashFile(tempFile);
                }
                logger.d("File Download Successful. Saved in app data");
            } catch (AmazonException e) {
                AnalyticsTracker2.trackRequestTiming(context, false, System.currentTimeMillis() - currentTimeMillis, e.getHttpStatusCode(), e.getErrorCode());
                throw e;
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
            }
        }

        @NonNull
        public static File getTempFile(Context context, @NonNull MediaFile mediaFile) {
            return resolveTempFile(context, mediaFile, false);
        }

        @NonNull
        public static File resolveTempFile(Context context, @NonNull MediaFile mediaFile, boolean livePhotoVideo) {
            String extension;
            if (livePhotoVideo && LivePhotoUtils.isLivePhotoSupported(context, mediaFile)) {
                extension = "mov";
            } else {
                String fileType = mediaFile.fileType;
                if (fileType == null || fileType.endsWith("/")) {
                    extension = "jpg";
                } else {
                    String mimeType = mediaFile.fileType;
                    extension = mimeType.substring(mimeType.indexOf(47) + 1);
                }
                String fileName = mediaFile.fileName;
                if (fileName != null) {
                    int lastIndexOf = fileName.lastIndexOf(".");
                    // The upper bound always holds once lastIndexOf is non-negative, so a name
                    // ending in "." gives an empty extension and "<fileId>.".
                    if (lastIndexOf >= 0 && lastIndexOf < mediaFile.fileName.length()) {
                        extension = mediaFile.fileName.substring(lastIndexOf + 1);
                    }
                }
            }
            File file = new File(context.getFilesDir(), String.format("%s.%s", mediaFile.fileId, extension));
            ensureParentDir(file);
            return file;
        }

        /**
         * Uses the non-video name, so for a live photo the ".mov" file is not the one measured.
         * Any exception counts as not full.
         */
        public static boolean hasFullSize(Context context, @NonNull MediaFile mediaFile) {
            try {
                return getTempFile(context, mediaFile).length() == mediaFile.fileSize;
            } catch (Exception unused) {
                return false;
            }
        }

        /**
         * A missing temp file makes openFileInput throw FileNotFoundException, which gives false.
         */
        public static boolean isTempFileValid(Context context, @NonNull MediaFile mediaFile) {
            try {
                return MediaFileSyncHelper.matchesStreamSignature(mediaFile, context.openFileInput(getTempFile(context, mediaFile).getName()));
            } catch (Exception unused) {
                return false;
            }
        }

        @NonNull
        @WorkerThread
        public static File downloadMedia(Context context, @NonNull MediaFile mediaFile, @NonNull CancelSignal cancelSignal, boolean livePhotoVideo) {
            boolean urlRefreshed = false;
            File tempFile = resolveTempFile(context, mediaFile, livePhotoVideo);
            MediaFileSyncClient mediaFileSyncClient = new MediaFileSyncClient(context);
            try {
                // A refresh happens only when the file id is known and the current URL is invalid
                // or not meant for GET.
                if (mediaFile.fileId != null && (!URLUtil.isValidUrl(mediaFile.locatorUrl) || !mediaFile.isUrlForGet())) {
                    boolean isUrlForGet = mediaFile.isUrlForGet();
                    urlRefreshed = true;
                    // A non-GET URL is always refreshed from the server and saved. A GET URL that
                    // is invalid falls back to the stored record first.
                    if (!isUrlForGet) {
                        mediaFile = mediaFileSyncClient.getFileDetails(mediaFile);
                        FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);
                    } else {
                        MediaFile storedFile = FileSyncDatabase.getInstance(context).getFileByMediaFile(mediaFile.fileId);
                        if (storedFile == null || !URLUtil.isValidUrl(storedFile.locatorUrl) || !storedFile.isUrlForGet()) {
                            mediaFile = mediaFileSyncClient.getFileDetails(mediaFile);
                            FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);
                        } else {
                            urlRefreshed = false;
                            mediaFile = storedFile;
                        }
                    }
                }
                // A live photo whose URL was not just refreshed gets fresh details, which are not
                // saved, before its download. All other files download at once.
                if (!LivePhotoUtils.isLivePhotoSupported(context, mediaFile) || urlRefreshed) {
                    fetchToTempFile(context, mediaFile, cancelSignal);
                    return tempFile;
                }
                mediaFile = mediaFileSyncClient.getFileDetails(mediaFile);
                fetchToTempFile(context, mediaFile, cancelSignal);
                return tempFile;
            } catch (InterruptedIOException unused) {
                if (cancelSignal.isCancelled()) {
                    deleteTempFile(context, mediaFile);
                }
                return tempFile;
            } catch (IOException unused2) {
                try {
                    if (mediaFile.fileId != null) {
                        logger.warn("[" + mediaFile.fileId + "]Refreshing url and getting it again");
                        mediaFile = mediaFileSyncClient.getFileDetails(mediaFile);
                        FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);
                        fetchToTempFile(context, mediaFile, cancelSignal);
                    } else {
                        logger.warn("[mediaFile.fileId] is null, Not refreshing url and getting it again");
                    }
                } catch (Exception e) {
                    logger.warn("[" + mediaFile.fileId + "] Failed getting file for the second time.", e);
                }
                return tempFile;
            } catch (Exception e2) {
                logger.warn("Failed getting file." + e2);
                return tempFile;
            }
        }
    }

    public MediaDownloader(Context context) {
        this(context, false);
    }

    /**
     * Each instance gets its own session id and its own scanner and range downloader. It also sets
     * the inherited threadCount to 1.
     */
    public MediaDownloader(Context context, boolean flag) {
        super(context, flag);
        this.sessionId = IdGenerator.generateId();
        this.filesDirPath = context.getFilesDir().getAbsolutePath();
        this.rangeDownloader = new ByteRangeDownloader();
        this.threadCount = 1;
        this.mediaScanner = new MediaScanner2();
    }

    /**
     * Canonical paths resolve ".." and links. The added trailing separator stops "/a/DCIM2/x" from
     * counting as inside "/a/DCIM".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    /**
     * Only the name suffix matters; the directory argument is ignored.
     */
    public static boolean isPartialFile(File file, String name) {
        return name.endsWith(".partial");
    }

    /**
     * Deletes each ".partial" file in the files directory that belongs to none of the given files
     * and sums the sizes of those kept. With list [A], "A.partial" of 300 bytes and a stray
     * "B.partial", B is deleted and 300 is returned. An empty list deletes every partial file and
     * returns 0.
     */
    public long cleanPartialFiles(List<MediaFile> list) {
        HashSet keepNames = new HashSet(list.size());
        for (MediaFile mediaFile : list) {
            keepNames.add(getPartialFileName(mediaFile));
        }
        long totalSize = 0;
        File[] partialFiles = this.context.getFilesDir().listFiles((dir, name) -> isPartialFile(dir, name));
        if (partialFiles != null) {
            for (File file : partialFiles) {
                if (!keepNames.contains(file.getName())) {
                    if (!this.context.deleteFile(file.getName())) {
                        this.logger.warn("Failed to delete partial file: " + file.getAbsolutePath());
                    }
                } else {
                    totalSize += file.length();
                }
            }
        }
        return totalSize;
    }

    /**
     * Returns true when the file is saved or already present with a matching signature, and false
     * when it is skipped. HTTP, signature, security and Amazon errors become
     * RetryOperationException. A cancel surfaces as FileDownloadCancelException, and other IO
     * errors are wrapped in a new IOException.
     */
    @Override
    public boolean processFile(MediaFile mediaFile, TransferProgressTracker.ProgressEntry progressEntry) throws IOException {
        long currentTimeMillis = System.currentTimeMillis();
        DownloadCancelController.getInstance().throwIfCancelled("Cancelled Download");
        File baseDir = Environment.getExternalStoragePublicDirectory(getRelativeDir(mediaFile));
        File targetFile = getTargetFile(mediaFile);
        // Rejects a file name that leaves the base directory, such as "../x.jpg", before anything
        // is written.
        if (!isInsideDir(baseDir, targetFile)) {
            this.logger.warn("Invalid file name for download: " + mediaFile.fileName + ". Moving on..");
            return false;
        }
        String parent = targetFile.getParent();
        // An existing file with a matching signature is finished without downloading. A different
        // file under that name pushes the target into the fileId folder.
        if (targetFile.exists()) {
            if (MediaFileSyncHelper.matchesFileSignature(mediaFile, targetFile)) {
                this.logger.d("File already downloaded!!");
                finishDownload(mediaFile, targetFile);
                return true;
            }
            // A different file already uses this name, so save into a folder named after the file id
            targetFile = new File(parent + File.separator + mediaFile.fileId, targetFile.getName());
        } else {
            synchronized (this) {
                // Another download already targets the same path
                if (!this.pendingFiles.add(joinPath(parent, targetFile.getName()))) {
                    targetFile = new File(parent + File.separator + mediaFile.fileId, targetFile.getName());
                }
            }
        }
        // Checked again because the fileId is now part of the path, and an id holding path parts
        // could leave the base directory.
        if (!isInsideDir(baseDir, targetFile)) {
            this.logger.warn("Invalid file location for download: " + mediaFile.fileId + ". Moving on..");
            return false;
        }
        // The analytics map starts with the file type and totals for this one file. Failure
        // branches add a status code and message.
        HashMap<String, String> params = new HashMap<>(5);
        params.put("fileType", (mediaFile.isPhoto() ? MediaType.Photo : MediaType.Video).getFileType());
        List<MediaFile> list = new ArrayList<>(1);
        list.add(mediaFile);
        params.putAll(UploadAnalytics.buildTotalsMapFromList(list));
        File partialFile = new File(this.filesDirPath, getPartialFileName(mediaFile));
        // The size of any existing partial file is the resume offset, and File.length gives 0 when
        // it is missing. With 1,000 of 5,000 bytes present, 1,000 is the starting count and the
        // offset passed to downloadFile.
        long length = partialFile.length();
        try {
            boolean useTempFile;
            // An existing partial file always takes priority so it can be resumed. The helper temp
            // file is reused only when no partial exists and its signature checks out.
            if (!partialFile.exists()) {
                useTempFile = DownloadHelper.isTempFileValid(this.context, mediaFile);
            } else {
                useTempFile = false;
            }
            DownloadCancelController.getInstance().throwIfCancelled("Download cancelled");
            if (useTempFile) {
                if (!moveToDestination(mediaFile, DownloadHelper.getTempFile(this.context, mediaFile), targetFile)) {
                    throw new GeneralSecurityException("Failed to copy temp file to " + targetFile.getPath());
                }
            } else {
                // MODE_APPEND keeps the bytes already in the partial file, matching the offset
                // passed to downloadFile.
                ProgressOutputStream outputStream = new ProgressOutputStream(this.context.openFileOutput(partialFile.getName(), Context.MODE_APPEND), progressEntry, mediaFile.fileName);
                try {
                    outputStream.setInitialBytes(length);
                    currentTimeMillis = System.currentTimeMillis();
                    this.rangeDownloader.downloadFile(this.context, mediaFile, outputStream, length);
                } finally {
                    IoUtils.closeQuietly(outputStream);
                }
            }
            // A partial file that fails its signature is deleted, so the next attempt starts from
            // zero rather than resuming bad data. The ETagMismatchException then becomes a
            // RetryOperationException below.
            if (!useTempFile && !MediaFileSyncHelper.matchesStreamSignature(mediaFile, this.context.openFileInput(partialFile.getName()))) {
                if (partialFile.exists() && !this.context.deleteFile(partialFile.getName())) {
                    this.logger.warn("Failed deleting partial file after checking content is corrupted: " + partialFile.getAbsolutePath());
                }
                throw new ETagMismatchException("Validation of downloaded file failed. It's probably corrupted");
            }
            if (!useTempFile) {
                if (!moveToDestination(mediaFile, partialFile, targetFile)) {
                    throw new GeneralSecurityException("Failed to rename file from " + partialFile.getPath() + " to " + targetFile.getPath());
                }
                // moveToDestination already deletes its source by name on success. This step only
                // logs when the file is somehow still there.
                if (partialFile.exists() && !this.context.deleteFile(partialFile.getName())) {
                    this.logger.warn("Failed deleting partial file after using the valid temporary " + partialFile.getAbsolutePath());
                }
            }
            // On the temp-file branch the helper temp file is removed inside finishDownload.
            finishDownload(mediaFile, targetFile);
            AnalyticsTracker2.trackEvent(this.context, AnalyticEvent.SuccessSave, params);
            return true;
        } catch (HttpStatusException e) {
            params.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(e.getStatus()));
            params.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            AnalyticsTracker2.trackEvent(this.context, AnalyticEvent.FailSave, params);
            throw new RetryOperationException(e);
        } catch (FileNotFoundException e) {
            this.logger.warn(String.format("FileNotFoundException while transmitting file [%s]. Moving on..", e));
            params.put(ApiEvent.Keys.httpStatusCode.toString(), "-1");
            params.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            AnalyticsTracker2.trackEvent(this.context, AnalyticEvent.FailSave, params);
            return false;
        } catch (ETagMismatchException | GeneralSecurityException | AmazonException e) {
            this.logger.warn(String.format("%s while transmitting downloading %s", e.getClass().getSimpleName(), mediaFile.fileName), e);
            params.put(ApiEvent.Keys.httpStatusCode.toString(), "-1");
            params.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            if (e instanceof AmazonException) {
                AmazonException amazonException = (AmazonException) e;
                // Elapsed time runs from the reset just before the range download, or from method
                // entry if the failure came earlier.
                long elapsed = System.currentTimeMillis() - currentTimeMillis;
                AnalyticsTracker2.trackRequestTiming(this.context, false, elapsed, amazonException.getHttpStatusCode(), amazonException.getErrorCode());
            }
            AnalyticsTracker2.trackEvent(this.context, AnalyticEvent.FailSave, params);
            throw new RetryOperationException(e);
        } catch (FileDownloadCancelException e) {
            // Rethrown as a new cancel exception, so it bypasses the IOException catch below and
            // is not tracked as a failed save.
            throw new FileDownloadCancelException("Canceled while downloading");
        } catch (IOException e) {
            // Remaining IO errors are tracked as failed saves with code -1 and then wrapped in a
            // new IOException.
            params.put(ApiEvent.Keys.httpStatusCode.toString(), "-1");
            params.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            AnalyticsTracker2.trackEvent(this.context, AnalyticEvent.FailSave, params);
            throw new IOException(e);
        }
    }
}
