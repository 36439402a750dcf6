/*
 * Stores albums in one SQLCipher table, one row per album, with each album's file id lists kept as
 * JSON text, and resolves those ids to MediaFile rows through FileSyncDatabase. save and delete
 * pick a row by its internal Id when positive and otherwise by the AlbumId column; query rebuilds
 * Album objects from rows and backs findNotDeleted and findByFileId. syncMediaFiles loads an
 * album's files by local id, then looks up by file id those not yet found, saving the album when
 * it gained local ids. Most methods synchronize on the store, but countNotDeleted, syncMediaFiles,
 * the two loaders and getDatabaseFile do not.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.Album;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class AlbumStore implements DatabaseCallback {
    private static final String DATABASE_NAME = "AlbumDatabase";
    private static final int DATABASE_VERSION = 2;
    private static final String AlbumTable = "AlbumTable";
    private static final String _ID = "Id";
    private static final String ALBUM_NAME = "AlbumName";
    private static final String ALBUM_ID = "AlbumId";
    private static final String ALBUM_FILE_IDS = "FileIds";
    private static final String ALBUM_FILE_LOCAL_IDS = "FileLocalIds";
    private static final String ALBUM_FILE_ADD_LOCAL_IDS = "AddFileLocalIds";
    private static final String ALBUM_FILE_REMOVE_LOCAL_IDS = "RemoveFileLocalIds";
    private static final String ALBUM_LAST_MODIFIED_DATE = "LastModifiedDate";
    private static final String ALBUM_CREATED_DATE = "CreatedDate";
    private static final String ALBUM_FOR_RENAME = "ForRename";
    private static final String ALBUM_OPERATION = "Operation";
    private static final String TYPE_TEXT = " TEXT";
    private static final String TYPE_NOT_NULL = " NOT NULL";
    private static final String TYPE_INTEGER = " INTEGER";
    private static final String TYPE_DEFAULT = " DEFAULT";
    private static final String COLUMN_MEDIA_FILE = "MediaFile";
    /**
     * Upper bound on the values bound into one IN (...) clause by loadMediaFiles and
     * loadMediaFilesByIds; longer id lists are split into several queries.
     */
    private static final int FILES_CHUNK_SIZE = 50;

    public static AlbumStore instance;
    public final DatabaseHelper dbHelper;

    public final Logger logger = LoggerFactory.getLogger(AlbumStore.class);

    /**
     * Lazily creates the shared store; the method lock keeps two concurrent first calls from
     * building two, though the public constructor can still create others.
     */
    public static synchronized AlbumStore getInstance() {
        if (instance == null) {
            instance = new AlbumStore();
        }
        return instance;
    }

    public AlbumStore() {
        // The application context comes from ServiceLocator under the key "AppContext" and is
        // handed to DatabaseHelper together with this store as its callback.
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        this.dbHelper = new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION, this);
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion,
                                       Context context) {
        // Only a version 1 table is dropped; for any other old version the switch does nothing and
        // onCreate's IF NOT EXISTS leaves the existing table and rows in place, so upgrading from
        // 1 loses every album row.
        switch (oldVersion) {
            case 1:
                dropTable(db);
        }
        onCreate(db, context);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db, Context context) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(AlbumTable);
            sql.append(" (");
            sql.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sql.append(ALBUM_NAME).append(TYPE_TEXT).append(TYPE_NOT_NULL).append(", ");
            sql.append(ALBUM_ID).append(TYPE_TEXT).append(", ");
            sql.append(ALBUM_FILE_IDS).append(TYPE_TEXT).append(", ");
            sql.append(ALBUM_FILE_LOCAL_IDS).append(TYPE_TEXT).append(", ");
            sql.append(ALBUM_FILE_ADD_LOCAL_IDS).append(TYPE_TEXT).append(", ");
            sql.append(ALBUM_FILE_REMOVE_LOCAL_IDS).append(TYPE_TEXT).append(", ");
            sql.append(ALBUM_LAST_MODIFIED_DATE).append(TYPE_INTEGER).append(TYPE_DEFAULT).append(0).append(", ");
            sql.append(ALBUM_CREATED_DATE).append(TYPE_INTEGER).append(TYPE_DEFAULT).append(0).append(", ");
            sql.append(ALBUM_FOR_RENAME).append(TYPE_INTEGER).append(TYPE_DEFAULT).append(0).append(", ");
            sql.append(ALBUM_OPERATION).append(TYPE_INTEGER).append(TYPE_DEFAULT).append(Album.Operation.None);
            sql.append("); ");

            db.execSQL(sql.toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS ALBUM_TBL_IDX ON " + AlbumTable + " (" + _ID + " ASC);");

        } catch (SQLException e) {
            logger.e("SQLException on creating album table", e);
        }
    }

    public synchronized void save(Album album) {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(ALBUM_ID, album.albumId);
            values.put(ALBUM_NAME, album.name);
            // ForRename is stored as 1 or 0, and query reads it back as true only for 1.
            values.put(ALBUM_FOR_RENAME, album.forRename ? 1 : 0);
            // The four id lists are stored as JSON text; query parses them back with TypeTokens
            // for ArrayList<Long> or ArrayList<String>, and findByFileId searches the FileIds
            // text.
            values.put(ALBUM_FILE_LOCAL_IDS, new Gson().toJson(album.fileLocalIds));
            values.put(ALBUM_FILE_IDS, new Gson().toJson(album.fileIds));
            // Operation is stored by ordinal and findNotDeleted and countNotDeleted compare
            // against Delete.ordinal(), so reordering the enum constants changes what stored rows
            // mean.
            values.put(ALBUM_OPERATION, album.operation.ordinal());
            values.put(ALBUM_FILE_ADD_LOCAL_IDS, new Gson().toJson(album.fileAddLocalIds));
            values.put(ALBUM_FILE_REMOVE_LOCAL_IDS, new Gson().toJson(album.fileRemoveLocalIds));
            values.put(ALBUM_LAST_MODIFIED_DATE, album.lastModifiedDate);
            values.put(ALBUM_CREATED_DATE, album.createdDate);

            long internalId = album.id;
            String albumId = album.albumId;
            // A positive id updates that Id without checking the count; otherwise a non-null
            // albumId updates matching rows or, when none match, inserts and writes the new row id
            // into album.id so later saves take the first branch. Example: id 0, albumId "a1" and
            // no row gives an insert, and a returned id of 7 makes the next save update Id 7. With
            // id <= 0 and a null albumId nothing is written, yet the transaction still commits.
            if (internalId > 0) {
                db.update(AlbumTable, values, _ID + " = ?", new String[]{Long.toString(internalId)});
                logger.d("File record matching internalId updated: " + album);
            } else if (albumId != null) {
                int updatedRows = db.update(AlbumTable, values, ALBUM_ID + " = ?", new String[]{albumId});
                if (updatedRows > 0) {
                    logger.d("Album record matching albumId updated: " + album);
                } else {
                    album.id = db.insert(AlbumTable, null, values);
                    logger.d("Album record created: " + album);
                }
            }
            // Marking success is what lets endTransaction commit; an exception before this line
            // skips it and the finally block rolls the changes back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        // The where clause "1" is true for every row, so the table is emptied but kept.
        db.delete(AlbumTable, "1", null);
    }

    public synchronized void delete(Album album) {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            db.beginTransaction();
            long internalId = album.id;
            // Same rule as save: a positive internal id selects the row by Id, otherwise the
            // AlbumId column is matched.
            if (internalId > 0) {
                db.delete(AlbumTable, _ID + " = ?", new String[]{Long.toString(internalId)});
            } else {
                int deletedCount = db.delete(AlbumTable, ALBUM_ID + " = ?", new String[]{album.albumId});
                if (deletedCount == 0) {
                    db.delete(AlbumTable, _ID + " = ?", new String[]{Long.toString(album.id)});
                }
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    public final void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS AlbumTable");
        } catch (SQLException e) {
            logger.e("Failed to drop album table", e);
        }
    }

    public void syncMediaFiles(Album album) {
        List<String> existingFileIds = new ArrayList<>();
        List<MediaFile> existingFiles = loadMediaFiles(album);
        for (MediaFile mediaFile : existingFiles) {
            // Only files that AppUtils.isFileAvailable accepts are attached and recorded as found,
            // so an unavailable file's fileId stays in the list looked up below.
            if (AppUtils.isFileAvailable(mediaFile)) {
                album.addMediaFile(mediaFile);
                if (mediaFile.fileId != null) {
                    existingFileIds.add(mediaFile.fileId);
                }
            }
        }

        // Copy of album.fileIds minus the ids already found. Example: fileIds [a, b, c] with
        // available local files for a and b leaves [c].
        List<String> remoteFileIds = new ArrayList<>(album.fileIds);
        remoteFileIds.removeAll(existingFileIds);
        boolean shouldSave = false;
        for (MediaFile mediaFile : loadMediaFilesByIds(remoteFileIds)) {
            // Skips files whose local id the album already lists, such as one that failed the
            // availability check above, so no local id is added twice.
            if (!album.fileLocalIds.contains(mediaFile.id)) {
                album.addMediaFile(mediaFile);
                album.fileLocalIds.add(mediaFile.id);
                shouldSave = true;
            }
        }
        // Saves only when new local ids were added, so the next loadMediaFiles finds them
        // directly.
        if (shouldSave) {
            save(album);
        }

    }

    public final List<MediaFile> loadMediaFiles(Album album) {
        // Returns an immutable empty list without touching the file database.
        if (album.hasNoFileLocalIds()) {
            return Collections.emptyList();
        }
        List<MediaFile> mediaFiles = new ArrayList<>(album.fileLocalIds.size());
        List<String> selectionValues = new ArrayList<>(FILES_CHUNK_SIZE);
        StringBuilder chunkBuilder = new StringBuilder();
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");

        for (Long fileLocalId : album.fileLocalIds) {
            chunkBuilder.append("?,");
            selectionValues.add(Long.toString(fileLocalId));

            // If reached bulk limit, then query the database
            if (selectionValues.size() % FILES_CHUNK_SIZE == 0) {
                // Matches the file rows' Id column against the album's local ids; substring drops
                // the trailing comma, turning "?,?,?," into "?,?,?" with one placeholder per bound
                // value.
                String selection = String.format("%s IN (%s)", _ID,
                        chunkBuilder.substring(0, chunkBuilder.length() - 1));
                Collection<MediaFile> chunkMediaFiles =
                        FileSyncDatabase.getInstance(context).queryFilesWithOptions(selection,
                                selectionValues.toArray(new String[0]),
                                null, false, true);
                mediaFiles.addAll(chunkMediaFiles);

                chunkBuilder = new StringBuilder();
                selectionValues.clear();
            }
        }

        // Queries the leftover ids of a final partial chunk; skipped when the id count was a
        // multiple of FILES_CHUNK_SIZE.
        if (selectionValues.size() > 0) {
            String selection = String.format("%s IN (%s)", _ID,
                    chunkBuilder.substring(0, chunkBuilder.length() - 1));
            Collection<MediaFile> chunkMediaFiles =
                    FileSyncDatabase.getInstance(context).queryFilesWithOptions(selection,
                            selectionValues.toArray(new String[0]),
                            null, false, true);
            mediaFiles.addAll(chunkMediaFiles);
        }

        return mediaFiles;
    }

    @NonNull
    public List<MediaFile> loadMediaFilesByIds(List<String> fileIds) {
        // Same chunking as loadMediaFiles, but the ids are matched against the MediaFile column
        // instead of Id.
        if (fileIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<MediaFile> mediaFiles = new ArrayList<>(fileIds.size());
        List<String> selectionValues = new ArrayList<>(FILES_CHUNK_SIZE);
        StringBuilder chunkBuilder = new StringBuilder();
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");

        for (String fileLocalId : fileIds) {
            chunkBuilder.append("?,");
            selectionValues.add(fileLocalId);

            // If reached bulk limit, then query the database
            if (selectionValues.size() % FILES_CHUNK_SIZE == 0) {
                String selection = String.format("%s IN (%s)", COLUMN_MEDIA_FILE,
                        chunkBuilder.substring(0, chunkBuilder.length() - 1));
                Collection<MediaFile> chunkMediaFiles =
                        FileSyncDatabase.getInstance(context).queryFilesWithOptions(selection,
                                selectionValues.toArray(new String[0]),
                                null, false, true);

                mediaFiles.addAll(chunkMediaFiles);

                chunkBuilder = new StringBuilder();
                selectionValues.clear();
            }
        }
        if (selectionValues.size() > 0) {
            String selection = String.format("%s IN (%s)", COLUMN_MEDIA_FILE,
                    chunkBuilder.substring(0, chunkBuilder.length() - 1));
            Collection<MediaFile> chunkMediaFiles =
                    FileSyncDatabase.getInstance(context).queryFilesWithOptions(selection,
                            selectionValues.toArray(new String[0]),
                            null, false, true);
            mediaFiles.addAll(chunkMediaFiles);
        }
        return mediaFiles;
    }

    @NonNull
    public synchronized List<Album> findNotDeleted() {
        // Operation is stored as an ordinal, so this keeps every row whose operation is anything
        // but Delete.
        String whereClause = ALBUM_OPERATION + " != ?";
        String[] args = {String.valueOf(Album.Operation.Delete.ordinal())};
        return query(whereClause, args, null);
    }

    /**
     * Same filter as findNotDeleted, counted in SQL without building Album objects.
     */
    public int countNotDeleted() {
        SQLiteDatabase db = dbHelper.getDatabase(false);
        StringBuilder sb = new StringBuilder();
        sb.append("select count(*) from ").append(AlbumTable);
        sb.append(" where ").append(ALBUM_OPERATION).append(" != ?");
        String[] args = {String.valueOf(Album.Operation.Delete.ordinal())};
        return (int) DatabaseUtils.longForQuery(db, sb.toString(), args);
    }

    public synchronized List<Album> findByFileId(@NonNull String fileId) {
        // The match is on the quoted id in the stored JSON text, so an id contained in a longer id
        // does not match. A "%" or "_" inside fileId acts as a wildcard.
        return query(ALBUM_FILE_IDS + " LIKE ?", new String[]{"%\"" + fileId + "\"%"}, null);
    }

    @NonNull
    public synchronized List<Album> query(String selection, String[] selectionArgs, String sortBy) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getDatabase(false);
        try {
            // A null column array reads every column; selection and sortBy go to SQL as given,
            // with values bound from selectionArgs.
            cursor = db.query(AlbumTable, null, selection, selectionArgs, null, null, sortBy);

            if (cursor != null && cursor.moveToFirst()) {
                List<Album> albums = new ArrayList<>(cursor.getCount());
                do {
                    Album album = new Album();
                    album.id = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
                    album.albumId = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_ID));
                    album.name = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_NAME));
                    album.forRename = cursor.getInt(cursor.getColumnIndexOrThrow(ALBUM_FOR_RENAME)) == 1;

                    // A NULL list column gives a null string, which Gson turns into a null list
                    // rather than an empty one.
                    album.fileLocalIds = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_FILE_LOCAL_IDS)),
                            new TypeToken<ArrayList<Long>>() {
                            }.getType());

                    album.fileIds = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_FILE_IDS)),
                            new TypeToken<ArrayList<String>>() {
                            }.getType());

                    album.fileAddLocalIds = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_FILE_ADD_LOCAL_IDS)),
                            new TypeToken<ArrayList<Long>>() {
                            }.getType());
                    album.fileRemoveLocalIds = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_FILE_REMOVE_LOCAL_IDS)),
                            new TypeToken<ArrayList<Long>>() {
                            }.getType());
                    album.lastModifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow(ALBUM_LAST_MODIFIED_DATE));
                    album.createdDate = cursor.getLong(cursor.getColumnIndexOrThrow(ALBUM_CREATED_DATE));
                    // The stored ordinal is turned back into an Operation by
                    // Album.Operation.parse.
                    album.operation = Album.Operation.parse(cursor.getInt(cursor.getColumnIndexOrThrow(ALBUM_OPERATION)));

                    albums.add(album);
                } while (cursor.moveToNext());
                return albums;
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a column throws.
            CursorUtils.closeQuietly(cursor);
        }

        // No matching rows, or a null cursor, gives a new empty list, never null.
        return new ArrayList<>(0);
    }

    /**
     * Returns the path getDatabasePath gives for AlbumDatabase, after first asking dbHelper for a
     * readable database.
     */
    public File getDatabaseFile() {
        dbHelper.getDatabase(false);
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        return context.getDatabasePath(DATABASE_NAME);
    }
}
