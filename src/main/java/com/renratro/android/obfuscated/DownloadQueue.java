package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.List;

/**
 * The sync engine's view of the File records in FileSyncDatabase: files queued for download or
 * for trashing on the server (by their FileOperation), files of one media type, and the records
 * transfers save back.
 */
public class DownloadQueue {
    public final FileSyncDatabase database;

    public DownloadQueue(Context context) {
        database = FileSyncDatabase.getInstance(context);
    }

    /**
     * Files waiting to be restored from the cloud.
     */
    public List<MediaFile> getPendingFiles() {
        return byOperation(FileOperation.Download);
    }

    /**
     * Files waiting to be trashed on the server.
     */
    public List<MediaFile> getQueuedFiles() {
        return byOperation(FileOperation.Trash);
    }

    public List<MediaFile> getFiles(MediaType mediaType) {
        return database.queryFiles("MimeType LIKE ?", new String[] {mediaType.getMainType() + "%"},
                null, false);
    }

    public List<MediaFile> getFilesByType(MediaType mediaType) {
        return getFiles(mediaType);
    }

    public void saveFile(MediaFile mediaFile) {
        database.insertOrUpdateFile(mediaFile);
    }

    public void addRecord(MediaFile mediaFile) {
        database.insertOrUpdateFile(mediaFile);
    }

    /**
     * True when another file's record holds the same server file id already. The file's own
     * record, saved by a backup that posted it meanwhile, is no duplicate.
     */
    public boolean hasRecord(MediaFile mediaFile) {
        MediaFile known = mediaFile.fileId == null ? null : database.getFileByMediaFile(mediaFile.fileId);
        return known != null && known.id != mediaFile.id;
    }

    public final List<MediaFile> byOperation(FileOperation operation) {
        return database.queryFiles("FileOperation = ?",
                new String[] {String.valueOf(operation.getOperationCode())}, null, false);
    }
}
