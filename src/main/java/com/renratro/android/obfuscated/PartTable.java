/*
 * Stores each media file's multipart-upload parts in the "Part" table of an SQLCipher database,
 * one row per file id and part number. The caller passes the open database to every method, so the
 * class keeps no state. insertPart replaces a part's row, and getParts returns a file's rows in
 * ascending part number.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.database.Cursor;

import com.renratro.android.home.sync.file.model.Part;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Table "Part": the multipart-upload parts of each media file, keyed by the file's local id.
 */
public class PartTable {

    public void createTable(SQLiteDatabase db) {
        // The composite primary key allows one row per part of a file; IF NOT EXISTS makes
        // repeated calls harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS Part (Id INTEGER NOT NULL, PartNumber INTEGER NOT NULL, "
                + "Url TEXT, ETag TEXT, PartSize INTEGER, PRIMARY KEY (Id, PartNumber));");
    }

    public void deleteAll(SQLiteDatabase db) {
        db.delete("Part", null, null);
    }

    public void insertPart(SQLiteDatabase db, long mediaFileId, Part part) {
        ContentValues values = new ContentValues();
        values.put("Id", mediaFileId);
        values.put("PartNumber", part.partNumber);
        values.put("Url", part.url);
        values.put("ETag", part.eTag);
        values.put("PartSize", part.partSize);
        // Deleting first makes this an upsert: saving part 3 of file 42 again replaces its URL and
        // ETag instead of colliding with the primary key.
        db.delete("Part", "Id = ? AND PartNumber = ?",
                new String[] {Long.toString(mediaFileId), Integer.toString(part.partNumber)});
        db.insert("Part", null, values);
    }

    public List<Part> getParts(SQLiteDatabase db, long mediaFileId) {
        List<Part> parts = new ArrayList<>();
        // A file with no stored parts gives an empty list.
        Cursor cursor = db.query("Part", null, "Id = ?", new String[] {Long.toString(mediaFileId)},
                null, null, "PartNumber", null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                Part part = new Part();
                // getColumnIndexOrThrow throws if the table lacks the column; the finally block
                // still closes the cursor.
                part.partNumber = cursor.getInt(cursor.getColumnIndexOrThrow("PartNumber"));
                part.url = cursor.getString(cursor.getColumnIndexOrThrow("Url"));
                part.eTag = cursor.getString(cursor.getColumnIndexOrThrow("ETag"));
                part.partSize = cursor.getLong(cursor.getColumnIndexOrThrow("PartSize"));
                parts.add(part);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return parts;
    }
}
