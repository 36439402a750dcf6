/*
 * Stores sync records for media files in a SQLCipher database, with one process-wide instance
 * shared through getInstance. Each public method takes the instance lock, gets a handle from
 * databaseHelper, and either delegates row work to the table helpers or runs raw deletes and
 * counts itself. Every write runs in a transaction that commits only if setTransactionSuccessful
 * is reached. Some writes log and swallow errors, while others let them propagate. The class
 * passes itself to DatabaseHelper as the callback for onCreate and onUpgrade, with schema version
 * 7.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileLocation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.file.model.Part;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class FileSyncDatabase implements DatabaseCallback {
    public final Logger logger = LoggerFactory.getLogger(FileSyncDatabase.class);
    /**
     * The lint warning is suppressed because getInstance stores the application context rather
     * than the caller's context.
     */
    @SuppressLint("StaticFieldLeak")
    public static FileSyncDatabase instance;
    public final DatabaseHelper databaseHelper;
    /**
     * mediaUrlTable holds the MediaFileDao used to save and query file rows; fileTable holds the
     * MediaUrlDao used to upsert and load URLs.
     */
    public final MediaFileDao mediaUrlTable;
    public final MediaUrlDao fileTable;
    public final PartTable partTable;
    public final FileLocationTable fileLocationTable;
    /**
     * fileStateTable is the DeletedFilesTable; updateFileRecord, queryFileStates and clearTables
     * go through it.
     */
    public final DeletedFilesTable fileStateTable;
    public final Context context;
    /**
     * Receives each file saved with state SYNC_CANCELLED. Set it through setListener before saving
     * such a file, since insertOrUpdateFiles calls it directly.
     */
    public MediaFileListener listener;

    public FileSyncDatabase(Context context) {
        this.context = context;
        mediaUrlTable = new MediaFileDao();
        partTable = new PartTable();
        fileTable = new MediaUrlDao();
        fileLocationTable = new FileLocationTable();
        fileStateTable = new DeletedFilesTable();
        this.databaseHelper = new DatabaseHelper(context, "FileSyncDatabase", 7, this);
        // open the database up front
        databaseHelper.getDatabase(false /* writable */);
    }

    /**
     * Creates the instance on the first call. Locking on the class ensures that concurrent first
     * calls build only one instance.
     */
    public static synchronized FileSyncDatabase getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FileSyncDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Saves each file in two steps: the file row through mediaUrlTable.save, then its URLs through
     * fileTable.upsert. All files go through one transaction, so a failure on any item rolls back
     * the whole batch. Cancelled files reach the listener before the commit. Errors are logged and
     * not rethrown, so on error the transaction simply ends uncommitted.
     */
    public synchronized void insertOrUpdateFiles(@NonNull List<MediaFile> mediaFileList) {
        SQLiteDatabase db = databaseHelper.getDatabase(true /* writable */);
        try {
            db.beginTransaction();
            for (final MediaFile mediaFile : mediaFileList) {
                mediaUrlTable.save(mediaFile, db);
                fileTable.upsert(mediaFile, db);
                if (mediaFile.fileState == FileState.SYNC_CANCELLED) {
                    listener.onMediaFile(mediaFile);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            logger.error("Exception occurred while calling database.insertOrUpdateFile. " + e);
        } finally {
            try {
                // endTransaction gets its own try so that a failure there is logged instead of
                // being thrown out of the finally block.
                db.endTransaction();
            } catch (Exception e) {
                logger.error("Exception occurred while calling database.endTransaction. " + e);
            }
        }
    }

    /**
     * Wraps the part in a one-element list and reuses insertParts, so a single insert also runs in
     * a transaction.
     */
    public synchronized void insertPart(long mediaFileId, @NonNull Part part) {
        final List<Part> parts = new ArrayList<Part>(1);
        parts.add(part);
        insertParts(mediaFileId, parts);
    }

    /**
     * Inserts all parts under the same mediaFileId in one transaction. Unlike insertOrUpdateFiles,
     * an exception propagates to the caller after endTransaction has ended the transaction
     * uncommitted.
     */
    public synchronized void insertParts(long mediaFileId, @NonNull List<Part> parts) {
        SQLiteDatabase db = databaseHelper.getDatabase(true /* writable */);
        try {
            db.beginTransaction();
            for (Part part : parts) {
                partTable.insertPart(db, mediaFileId, part);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts File rows that have a non-null MediaFile and whose FileState equals COMPLETE's
     * operation code, then reports whether any exist.
     */
    public synchronized boolean hasCompletedFiles() {
        String query = "select count(*) from File" +
                " where MediaFile IS NOT NULL AND " +
                "FileState" +
                " = ? ";
        String[] selectionArgs = {
                String.valueOf(FileState.COMPLETE.getOperationCode())
        };
        SQLiteDatabase db = databaseHelper.getDatabase(false /* writable */);
        // If the calling thread already holds the database lock, this answers false without
        // running the count.
        if (db.isDbLockedByCurrentThread()) {
            return false;
        }
        return DatabaseUtils.longForQuery(db, query, selectionArgs) > 0L;
    }

    /**
     * Opens the writable handle and reports whether the calling thread holds its lock, which is
     * the same test hasCompletedFiles uses to return early.
     */
    public synchronized boolean isDatabaseLocked() {
        SQLiteDatabase db = databaseHelper.getDatabase(true /* writable */);
        return db.isDbLockedByCurrentThread();
    }

    /**
     * Each step applies to every older version, so the steps run cumulatively and in order. For
     * example, an upgrade from version 3 skips the first two blocks, then drops TagsTable,
     * upgrades mediaUrlTable and creates the DeletedFilesTable. An upgrade from version 1 runs
     * every block. Only fileTable.onUpgrade receives newVersion.
     */
    @Override
    public synchronized void onUpgrade(final SQLiteDatabase db, final int currentVersion,
            int newVersion, final Context context) {
        if (currentVersion == 1) {
            fileTable.onUpgrade(db, currentVersion, newVersion);
        }
        if (currentVersion <= 2) {
            fileLocationTable.createTable(db);
        }
        if (currentVersion <= 4) {
            // IF EXISTS lets this step run even when TagsTable was never created.
            final String SQL_DROP_TAGS_TABLE =
                    "DROP TABLE IF EXISTS TagsTable";

            db.execSQL(SQL_DROP_TAGS_TABLE);
        }
        if (currentVersion <= 5) {
            mediaUrlTable.upgrade(db, currentVersion);
        }
        if (currentVersion <= 6) {
            fileStateTable.createTable(db);
        }
    }

    /**
     * Creates all five tables directly, with no version steps involved.
     */
    @Override
    public synchronized void onCreate(final SQLiteDatabase db, final Context context) {
        mediaUrlTable.createTable(db);
        partTable.createTable(db);
        fileTable.createTable(db);
        fileLocationTable.createTable(db);
        fileStateTable.createTable(db);
    }

    public void setListener(MediaFileListener listener) {
        this.listener = listener;
    }

    /**
     * Empties all five tables one after another, outside any transaction opened here.
     */
    public synchronized void clearTables() {
        fileTable.deleteAll(databaseHelper.getDatabase(true));
        mediaUrlTable.deleteAll(databaseHelper.getDatabase(true));
        partTable.deleteAll(databaseHelper.getDatabase(true));
        fileLocationTable.deleteAll(databaseHelper.getDatabase(true));
        fileStateTable.clearTable(databaseHelper.getDatabase(true));
    }

    /**
     * Delete a file's parts and media URLs
     */
    public synchronized void deleteFile(@NonNull MediaFile mediaFile) {
        // Both deletes match the Id column against the file's id as a string. The File and
        // FileLocationTable rows are left in place.
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        try {
            db.beginTransaction();
            String idString = Long.toString(mediaFile.id);
            db.delete("Part", "Id = ?",
                    new String[] {idString});
            db.delete("MediaUrl", "Id = ?",
                    new String[] {idString});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes each listed file's rows from File, Part, MediaUrl and FileLocationTable by Id.
     * Everything happens in one transaction, so an exception undoes the whole list. An empty list
     * commits an empty transaction.
     */
    public synchronized void deleteFiles(@NonNull List<MediaFile> mediaFileList) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        try {
            db.beginTransaction();
            for (final MediaFile mediaFile : mediaFileList) {
                String idString = Long.toString(mediaFile.id);
                db.delete("File", "Id = ?",
                        new String[] {idString});
                db.delete("Part", "Id = ?",
                        new String[] {idString});
                db.delete("MediaUrl", "Id = ?",
                        new String[] {idString});
                db.delete("FileLocationTable", "Id = ?",
                        new String[] {idString});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears only the DeletedFiles entries for the given ids; rows in the other tables stay.
     */
    public synchronized void deleteDeletedFiles(@NonNull List<MediaFile> mediaFileList) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        try {
            db.beginTransaction();
            for (final MediaFile mediaFile : mediaFileList) {
                String idString = Long.toString(mediaFile.id);
                db.delete("DeletedFiles",
                        "Id = ?",
                        new String[] {idString});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    public synchronized void deletePartsById(long mediaFileId) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        try {
            db.beginTransaction();
            String idString = Long.toString(mediaFileId);
            db.delete("Part", "Id = ?",
                    new String[] {idString});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the same count as hasCompletedFiles but returns the number itself, and does not check
     * the lock.
     */
    public synchronized long countCompletedFiles() {
        String query = "select count(*) from File" +
                " where MediaFile IS NOT NULL AND " +
                "FileState" +
                " = ? ";
        String[] selectionArgs = {
                String.valueOf(FileState.COMPLETE.getOperationCode())
        };
        SQLiteDatabase db = databaseHelper.getDatabase(false /* writable */);
        return DatabaseUtils.longForQuery(db, query, selectionArgs);
    }

    /**
     * Reads through fileStateTable rather than mediaUrlTable, and never loads URLs.
     */
    public synchronized List<MediaFile> queryFileStates(String selection,
                                                String[] selectionArgs, String orderBy,
                                                boolean forUpdate) {
        SQLiteDatabase db = databaseHelper.getDatabase(false /* writable */);
        return fileStateTable.queryFiles(db, selection, selectionArgs, orderBy, forUpdate,
                null /* limit */);
    }

    /**
     * Returns the COMPLETE file with the newest DateModified, or null when none exist.
     */
    public synchronized MediaFile getLatestCompletedFile() {
        // Goes through queryFiles, so URLs are loaded too. The DateModified DESC order puts the
        // newest COMPLETE file at index 0.
        List<MediaFile> fileList = queryFiles("FileState = ?",
                new String[]{
                        String.valueOf(FileState.COMPLETE.getOperationCode())
                },
                "DateModified DESC", false);
        return fileList.isEmpty() ? null : fileList.get(0);
    }

    public synchronized long countFiles() {
        return DatabaseUtils.queryNumEntries(
                databaseHelper.getDatabase(false /* writable */),
                "File");
    }

    @Nullable
    public synchronized MediaFile getFileById(long id) {
        // The id is a long, so concatenation yields a plain numeric selection such as Id = 42,
        // with no selection args.
        List<MediaFile> fileList = queryFiles("Id = " + id,
                null, null, false);
        return fileList.isEmpty() ? null : fileList.get(0);
    }

    @Nullable
    public synchronized MediaFile getFileByMediaFile(String mediaFile) {
        // Matches the MediaFile column exactly; when several rows share the value, the first one
        // returned is kept.
        List<MediaFile> fileList = queryFiles("MediaFile = ?",
                new String[] {mediaFile}, null, false);
        return fileList.isEmpty() ? null : fileList.get(0);
    }

    public synchronized FileLocation getFileLocation(@NonNull MediaFile mediaFile) {
        SQLiteDatabase db = databaseHelper.getDatabase(false /* writable */);
        return fileLocationTable.getFileLocation(db, mediaFile.id);
    }

    /**
     * Opens the database first, then resolves its path by the same name that was given to
     * DatabaseHelper.
     */
    public synchronized File getDatabaseFile() {
        databaseHelper.getDatabase(false /* writable */);
        return context.getDatabasePath("FileSyncDatabase");
    }
    
    /**
     * This is the default query path: it always loads URLs and applies no limit.
     */
    public synchronized List<MediaFile> queryFiles(String selection,
            String[] selectionArgs, String orderBy, boolean forUpdate) {
        return queryFilesInternal(selection, selectionArgs, orderBy, forUpdate, true /* loadUrls */,
                null);
    }

    /**
     * Works the same as queryFiles, except that URL loading follows selectUrls.
     */
    @NonNull
    public synchronized List<MediaFile> queryFilesWithOptions(String selection,
            String[] selectionArgs, String orderBy, boolean forUpdate, boolean selectUrls) {
        return queryFilesInternal(selection, selectionArgs, orderBy, forUpdate, selectUrls, null);
    }

    /**
     * Runs the row query through mediaUrlTable. When asked, it then fills in URLs for all returned
     * files with one fileTable.loadUrls call on the same handle. An empty result skips that call.
     */
    @NonNull
    public synchronized List<MediaFile> queryFilesInternal(String selection,
            String[] selectionArgs, String orderBy, boolean forUpdate, boolean selectUrls, String limit) {
        SQLiteDatabase db = databaseHelper.getDatabase(false /* writable */);
        List<MediaFile> files = mediaUrlTable.query(db, selection, selectionArgs, orderBy,
                forUpdate, limit);
        if (selectUrls && !files.isEmpty()) {
            fileTable.loadUrls(files, db);
        }
        return files;
    }

    @NonNull
    public synchronized List<Part> getParts(long mediaFileId) {
        SQLiteDatabase db = databaseHelper.getDatabase(false /* writable */);
        return partTable.getParts(db, mediaFileId);
    }

    /**
     * Counts COMPLETE File rows whose MimeType starts with the photo main type. The trailing %
     * turns LIKE into a prefix match, so a main type X matches X followed by anything. Unlike the
     * completed-file counts, rows with a null MediaFile are included.
     */
    public synchronized long countPhotos() {
        String selection = "FileState = ? AND "
                + "MimeType LIKE ?";
        String query = "select count(*) from File" +
                " where " + selection;
        String[] selectionArgs = {
                String.valueOf(FileState.COMPLETE.getOperationCode()),
                MediaType.Photo.getMainType() + "%"
        };
        SQLiteDatabase db = databaseHelper.getDatabase(false /* writable */);
        return DatabaseUtils.longForQuery(db, query, selectionArgs);
    }

    /**
     * Runs the same prefix count as countPhotos, using the video main type.
     */
    public synchronized long countVideos() {
        String selection = "FileState = ? AND "
                + "MimeType LIKE ?";
        String query = "select count(*) from File" +
                " where " + selection;
        String[] selectionArgs = {
                String.valueOf(FileState.COMPLETE.getOperationCode()),
                MediaType.Video.getMainType() + "%"
        };
        SQLiteDatabase db = databaseHelper.getDatabase(false /* writable */);
        return DatabaseUtils.longForQuery(db, query, selectionArgs);
    }

    /**
     * Writes the file through fileStateTable inside a transaction. As in insertOrUpdateFiles,
     * errors are logged and the transaction ends uncommitted.
     */
    public synchronized void updateFileRecord(@NonNull MediaFile mediaFile) {
        SQLiteDatabase db = databaseHelper.getDatabase(true /* writable */);
        try {
            db.beginTransaction();
            fileStateTable.insertFile(mediaFile, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            logger.error("Exception occurred while calling database.insertOrUpdateFile. " + e);
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                logger.error("Exception occurred while calling database.endTransaction. " + e);
            }
        }
    }

    /**
     * Goes through a one-element list so that a single file takes the same transaction and
     * cancelled-listener path as a batch.
     */
    public synchronized void insertOrUpdateFile(@NonNull MediaFile mediaFile) {
        final List<MediaFile> mediaFileList = new ArrayList<MediaFile>(1);
        mediaFileList.add(mediaFile);
        insertOrUpdateFiles(mediaFileList);
    }

    /**
     * A file without a fileLocation writes nothing, but still opens and commits an empty
     * transaction.
     */
    public synchronized void updateFileLocation(@NonNull MediaFile mediaFile) {
        SQLiteDatabase db = databaseHelper.getDatabase(true /* writable */);
        try {
            db.beginTransaction();
            if (mediaFile.fileLocation != null) {
                fileLocationTable.saveFileLocation(mediaFile, db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
