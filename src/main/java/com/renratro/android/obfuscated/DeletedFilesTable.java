/*
 * Stores records of media files in a DeletedFiles SQL table and reads them back as MediaFile
 * objects. createTable must run before the other methods so that the table and its index on the
 * MediaFile column exist. insertFile validates a file, then writes its file ID, name, MIME type,
 * size and state code. queryFiles reverses that mapping, turning the stored code back into a
 * FileState, and can drop rows whose files are not on the device. clearTable removes every row but
 * keeps the table.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DeletedFilesTable
{
    public final Logger logger = LoggerFactory.getLogger(DeletedFilesTable.class);

    public void createTable(SQLiteDatabase db)
    {
        try
        {
            // Id is assigned by SQLite on insert. MediaFile is the only data column that allows
            // null; name, MIME type, size and state must all be present.
            String createTableStatement =
                    "CREATE TABLE IF NOT EXISTS " + "DeletedFiles" + " ("
                            + "Id"
                            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "MediaFile" + " TEXT"
                            + ", " + "FileName" + " TEXT"
                            + " NOT NULL"
                            + ", " + "MimeType" +
                            " TEXT" + " NOT NULL"
                            + ", " + "FileSize"
                            + " INTEGER" + " NOT NULL"
                            + ", " + "FileState"
                            + " INTEGER" + " NOT NULL"
                            + "); ";
            db.execSQL(createTableStatement);
            // IF NOT EXISTS on both statements lets createTable run again on an existing database
            // without failing.
            db.execSQL("CREATE INDEX IF NOT EXISTS FILE_TBL_SERVER_ID_IDX ON "
                    + "DeletedFiles" + " ("
                    + "MediaFile" + " ASC);");
        }
        catch (SQLException e)
        {
            // The failure is logged and swallowed, so callers get no signal that the table or
            // index may be missing.
            logger.e("SQLException while creating File table", e);
        }
    }

    public void clearTable(SQLiteDatabase db)
    {
        // The where clause "1" is true for every row, so all rows are deleted.
        db.delete("DeletedFiles", "1", null);
    }

    @NonNull
    public List<MediaFile> queryFiles(@NonNull SQLiteDatabase db, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String orderBy, boolean onDeviceOnly, String limitString)
    {
        Cursor cursor = null;
        try
        {
            // selection, selectionArgs, orderBy and limitString go straight into the query; a null
            // selection reads every row.
            cursor = db.query("DeletedFiles", null, selection,
                    selectionArgs, null, null, orderBy, limitString);
            List<MediaFile> result = new ArrayList<MediaFile>(0);
            // A null or empty cursor yields an empty list, never null.
            if ((cursor != null) && cursor.moveToFirst())
            {
                do
                {
                    MediaFile file = new MediaFile();
                    // Only the size is read before the filter, so a row rejected by isOnDevice()
                    // costs no further column reads.
                    file.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("FileSize"));
                    if (!onDeviceOnly || file.isOnDevice())
                    {
                        file.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                        file.fileId = cursor.getString(cursor.getColumnIndexOrThrow("MediaFile"));
                        file.fileName = cursor.getString(cursor.getColumnIndexOrThrow("FileName"));
                        file.fileType = cursor.getString(cursor.getColumnIndexOrThrow("MimeType"));
                        // The stored integer comes from getOperationCode() in insertFile, so parse
                        // has to accept those codes.
                        file.fileState = FileState.parse(cursor.getInt(cursor.getColumnIndexOrThrow("FileState")));
                        result.add(file);
                    }
                } while (cursor.moveToNext());
            }
            return result;
        }
        finally
        {
            // Runs on both the return and an exception, such as getColumnIndexOrThrow finding no
            // column of that name.
            CursorUtils.closeQuietly(cursor);
        }
    }

    public void insertFile(@NonNull MediaFile file, @NonNull SQLiteDatabase db)
    {
        // Validation runs before any values are built, so a rejected file leaves the table
        // unchanged.
        validateFile(file);
        ContentValues values = new ContentValues();

        values.put("MediaFile", file.fileId);
        values.put("FileName", file.fileName);
        values.put("MimeType", file.fileType);
        values.put("FileSize", file.fileSize);
        values.put("FileState", file.fileState.getOperationCode());
        // Id is left out so that SQLite assigns the next AUTOINCREMENT value.
        db.insert("DeletedFiles", null, values);
    }

    /**
     * Throws on the first rule that fails: a null or empty name, a negative size, or a MIME type
     * that is empty or has no slash. A size of zero passes, and "image/jpeg" passes where "jpeg"
     * fails. fileId and fileState are not checked.
     */
    public final void validateFile(MediaFile file) throws InvalidParameterException
    {
        String name = file.fileName;
        long size = file.fileSize;
        String mimeType = file.fileType;

        if (TextUtils.isEmpty(name))
        {
            throw new InvalidParameterException("Name is null or empty!");
        }
        if (name.length() < 1)
        {
            throw new InvalidParameterException("Name is invalid: " + name);
        }
        if (size < 0)
        {
            throw new InvalidParameterException("Size is less than 0: " + size);
        }
        if (TextUtils.isEmpty(mimeType) || !mimeType.contains("/"))
        {
            throw new InvalidParameterException("MIME type is invalid: " + mimeType);
        }
    }
}
