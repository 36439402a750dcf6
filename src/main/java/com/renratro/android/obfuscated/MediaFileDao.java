/*
 * Persists MediaFile records in an SQLCipher "File" table. It creates and upgrades the table with
 * indexes on path and server id, and maps cursor rows to MediaFile objects. save checks each
 * record with validate and then updates a matching row or inserts a new one. query maps the rows
 * found, can skip files that are not on the device, and falls back to the file system date when
 * the stored date is not positive.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds no database state; every method takes the SQLiteDatabase to use.
 */
public class MediaFileDao {
    public final Logger logger = LoggerFactory.getLogger(MediaFileDao.class);

    /**
     * Maps every column of the current row without moving the cursor. getColumnIndexOrThrow throws
     * if a column is missing, and a non-zero micro-video offset marks the file as a motion photo.
     */
    public static MediaFile fromCursor(Cursor cursor) {
        MediaFile item = new MediaFile();

        item.path = cursor.getString(cursor.getColumnIndexOrThrow("FilePath"));
        item.fileFingerPrint = cursor.getString(cursor.getColumnIndexOrThrow("Fingerprint"));
        item.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("FileSize"));
        item.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        item.fileId = cursor.getString(cursor.getColumnIndexOrThrow("MediaFile"));
        item.fileName = cursor.getString(cursor.getColumnIndexOrThrow("FileName"));
        item.fileType = cursor.getString(cursor.getColumnIndexOrThrow("MimeType"));
        item.timeDuration = cursor.getLong(cursor.getColumnIndexOrThrow("TimeDuration"));
        item.fileState = FileState.parse(cursor.getInt(cursor.getColumnIndexOrThrow("FileState")));
        item.fileOperation = FileOperation.parse(cursor.getInt(cursor.getColumnIndexOrThrow("FileOperation")));
        item.fileCreationDate = cursor.getLong(cursor.getColumnIndexOrThrow("DateModified"));
        item.microVideoOffset = cursor.getLong(cursor.getColumnIndexOrThrow("MicroVideoOffset"));
        item.linkedFileType = cursor.getString(cursor.getColumnIndexOrThrow("LinkedFileType"));

        if (item.microVideoOffset != 0) {
            item.isMotionPhoto = true;
        }

        return item;
    }

    public void createTable(SQLiteDatabase db) {
        try {
            StringBuilder builder = new StringBuilder();
            // Id autoincrements. MicroVideoOffset and LinkedFileType have defaults because upgrade
            // adds them to older tables.
            builder.append("CREATE TABLE IF NOT EXISTS ").append("File").append(" (").append("Id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("MediaFile").append(" TEXT").append(", ").append("FilePath").append(" TEXT").append(" NOT NULL").append(", ").append("FileName").append(" TEXT").append(" NOT NULL").append(", ").append("MimeType").append(" TEXT").append(" NOT NULL").append(", ").append("Fingerprint").append(" TEXT").append(" NOT NULL").append(", ").append("FileSize").append(" INTEGER").append(" NOT NULL").append(", ").append("TimeDuration").append(" LONG").append(" NOT NULL").append(", ").append("DateModified").append(" INTEGER").append(" NOT NULL").append(", ").append("FileState").append(" INTEGER").append(" NOT NULL").append(", ").append("MicroVideoOffset").append(" LONG").append(" DEFAULT 0").append(", ").append("LinkedFileType").append(" TEXT").append(" DEFAULT NULL").append(", ").append("FileOperation").append(" INTEGER").append(" DEFAULT").append(0).append("); ");

            db.execSQL(builder.toString());
            // The indexes on FilePath and MediaFile match the two fallback UPDATE lookups in save.
            db.execSQL("CREATE INDEX IF NOT EXISTS FILE_TBL_FILE_PATH_IDX ON File (FilePath ASC);");

            db.execSQL("CREATE INDEX IF NOT EXISTS FILE_TBL_SERVER_ID_IDX ON File (MediaFile ASC);");

        } catch (SQLException e) {
            // Failures are logged and swallowed, so callers cannot tell whether the table exists.
            logger.e("SQLException while creating File table", e);
        }
    }

    public void deleteAll(SQLiteDatabase db) {
        // The where clause "1" is true for every row, so all rows are deleted.
        db.delete("File", "1", null);
    }

    /**
     * Returns an empty list, never null, when nothing matches. limit is passed to the query as its
     * LIMIT value, so null means no limit. The cursor is closed in finally even if a column lookup
     * throws.
     */
    @NonNull
    public List<MediaFile> query(@NonNull SQLiteDatabase db, @Nullable String where, @Nullable String[] whereArgs, @Nullable String orderByColumn, boolean skipRemoteOnly, String limit) {

        Cursor cursor = null;
        try {
            // A null column list selects every column.
            cursor = db.query("File", null, where, whereArgs, null, null, orderByColumn, limit);
            List<MediaFile> result = new ArrayList<>(0);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaFile file = new MediaFile();
                    file.path = cursor.getString(cursor.getColumnIndexOrThrow("FilePath"));
                    file.fileFingerPrint = cursor.getString(cursor.getColumnIndexOrThrow("Fingerprint"));
                    file.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("FileSize"));

                    // Only path, fingerprint and size have been read at this point. The continue
                    // jumps to the moveToNext condition, so the skipped row is never added.
                    if (skipRemoteOnly && !file.isOnDevice()) {
                        continue; // to the next row (if present)
                    }

                    // set the fields we only care about for non-remote-only files
                    file.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                    file.fileId = cursor.getString(cursor.getColumnIndexOrThrow("MediaFile"));
                    file.fileName = cursor.getString(cursor.getColumnIndexOrThrow("FileName"));
                    file.fileType = cursor.getString(cursor.getColumnIndexOrThrow("MimeType"));
                    file.timeDuration = cursor.getLong(cursor.getColumnIndexOrThrow("TimeDuration"));
                    file.fileState = FileState.parse(cursor.getInt(cursor.getColumnIndexOrThrow("FileState")));
                    file.fileOperation = FileOperation.parse(cursor.getInt(cursor.getColumnIndexOrThrow("FileOperation")));
                    file.fileCreationDate = cursor.getLong(cursor.getColumnIndexOrThrow("DateModified"));

                    // For example, a stored date of 0 on an on-device file becomes the file's
                    // lastModified time, which is itself 0 if the file is missing.
                    if (file.fileCreationDate <= 0 && file.isOnDevice()) {
                        // If the date epoch is zero, try to read the file's date time, but only if
                        // the file is not "remote only"
                        file.fileCreationDate = new File(file.path).lastModified();
                    }

                    file.microVideoOffset = cursor.getLong(cursor.getColumnIndexOrThrow("MicroVideoOffset"));
                    file.linkedFileType = cursor.getString(cursor.getColumnIndexOrThrow("LinkedFileType"));

                    // Same motion-photo rule as fromCursor.
                    if (file.microVideoOffset != 0) {
                        file.isMotionPhoto = true;
                    }

                    result.add(file);


                } while (cursor.moveToNext());
            }

            return result;

        } finally {
            // Runs on both normal return and exception.
            CursorUtils.close(cursor);
        }
    }

    /**
     * validate runs first, so an invalid item throws before anything is written. A row with id > 0
     * is updated by Id. A new item with no fileId is inserted and takes the new row id, which is
     * -1 if the insert fails.
     */
    public void save(@NonNull MediaFile item, @NonNull SQLiteDatabase db) {
        validate(item);

        ContentValues values = new ContentValues();
        values.put("MediaFile", item.fileId);
        values.put("FilePath", item.path);
        values.put("FileName", item.fileName);
        values.put("MimeType", item.fileType);
        values.put("Fingerprint", item.fileFingerPrint);
        values.put("FileSize", item.fileSize);
        values.put("TimeDuration", item.timeDuration);
        values.put("DateModified", item.fileCreationDate);
        values.put("FileState", item.fileState.getOperationCode());
        values.put("FileOperation", item.fileOperation.getOperationCode());
        values.put("MicroVideoOffset", item.microVideoOffset);
        values.put("LinkedFileType", item.linkedFileType);
        if (item.id > 0) {
            db.update("File", values, "Id = ?", new String[]{Long.toString(item.id)});

        } else if (item.fileId == null) {
            item.id = db.insert("File", null, values);

        } else if ((db.update("File", values, "MediaFile = ?", new String[]{item.fileId}) <= 0) && (db.update("File", values, "FilePath = ?", new String[]{item.path})) <= 0) {
            // Reached only when neither the fileId update nor the FilePath update matched a row;
            // && short-circuits, so the path update runs only after the fileId update matches
            // nothing. After a successful update, item.id keeps its old value.
            item.id = db.insert("File", null, values);
        }
    }

    /**
     * Applies only to versions 5 and below. Both ALTERs share one try, so if the first fails the
     * second is skipped and only logged.
     */
    public void upgrade(SQLiteDatabase db, int oldVersion) {
        if (oldVersion <= 5) {
            try {
                db.execSQL("ALTER TABLE File ADD COLUMN MicroVideoOffset LONG DEFAULT 0");
                db.execSQL("ALTER TABLE File ADD COLUMN LinkedFileType TEXT DEFAULT NULL");

            } catch (SQLException e) {
                logger.e("SQLException while upgrading File table", e);
            }
        }
    }

    /**
     * Rejects the item with InvalidParameterException at the first failing check. Size and date
     * may be 0 but not negative.
     */
    public final void validate(MediaFile item) throws InvalidParameterException {
        String path = item.path;
        String name = item.fileName;
        String mimeType = item.fileType;
        String fingerprint = item.fileFingerPrint;
        long size = item.fileSize;
        long lastModified = item.fileCreationDate;

        if (TextUtils.isEmpty(path)) {
            throw new InvalidParameterException("Path is null or empty!");
        }

        // Since empty paths were already rejected, this rejects only the path "/".
        if (path.length() < 2 && path.startsWith("/")) {
            throw new InvalidParameterException("Path is invalid: " + path);
        }

        if (TextUtils.isEmpty(name)) {
            throw new InvalidParameterException("Name is null or empty!");
        }

        if (name.length() < 1) {
            throw new InvalidParameterException("Name is invalid: " + name);
        }

        if (TextUtils.isEmpty(mimeType)) {
            throw new InvalidParameterException("MIME type is null or empty!");
        }

        // A MIME type needs a slash, so "image/jpeg" passes and "image" throws.
        if (mimeType.length() == 0 || !mimeType.contains("/")) {
            throw new InvalidParameterException("MIME type is invalid: " + mimeType);
        }

        if (TextUtils.isEmpty(fingerprint)) {
            throw new InvalidParameterException("Fingerprint cannot be both null or empty.");
        }

        if (size < 0) {
            throw new InvalidParameterException("Size is less than 0: " + size);
        }

        if (lastModified < 0) {
            throw new InvalidParameterException("Last modified is less than 0: " + lastModified);
        }
    }

}
