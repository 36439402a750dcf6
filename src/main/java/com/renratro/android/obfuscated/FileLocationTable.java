/*
 * Stores and reads the geographic location of media files in an SQLCipher table, with one row per
 * file id. createTable must run before the other methods. saveFileLocation replaces any row
 * already held for the file, getFileLocation rebuilds a FileLocation from that row, and deleteAll
 * empties the table.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.database.Cursor;

import com.renratro.android.home.sync.file.model.FileLocation;
import com.renratro.android.home.sync.file.model.MediaFile;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Table "FileLocationTable": one location row per media file, keyed by the file's local id.
 */
public class FileLocationTable {

    public void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on every database open without failing once the table
        // exists; Id is the INTEGER PRIMARY KEY and so also serves as the rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS FileLocationTable (Id INTEGER PRIMARY KEY, "
                + "Latitude REAL, Longitude REAL, SubThroughfare TEXT, Throughfare TEXT, Locality TEXT, "
                + "SubAdminArea TEXT, AdminArea TEXT, Country TEXT, PostalCode TEXT, FormattedAddress TEXT);");
    }

    public void deleteAll(SQLiteDatabase db) {
        db.delete("FileLocationTable", null, null);
    }

    public void saveFileLocation(MediaFile mediaFile, SQLiteDatabase db) {
        // mediaFile.fileLocation must be non-null, because its fields are read below without a
        // check.
        FileLocation location = mediaFile.fileLocation;
        ContentValues values = new ContentValues();
        values.put("Id", mediaFile.id);
        values.put("Latitude", location.lat);
        values.put("Longitude", location.lon);
        values.put("SubThroughfare", location.subThroughfare);
        values.put("Throughfare", location.throughfare);
        values.put("Locality", location.locality);
        values.put("SubAdminArea", location.subAdminArea);
        values.put("AdminArea", location.adminArea);
        values.put("Country", location.country);
        values.put("PostalCode", location.postalCode);
        values.put("FormattedAddress", location.formattedAddress);
        // Deleting before inserting keeps at most one row per id, since a plain insert with an Id
        // already present is rejected by the primary key.
        db.delete("FileLocationTable", "Id = ?", new String[] {Long.toString(mediaFile.id)});
        db.insert("FileLocationTable", null, values);
    }

    public FileLocation getFileLocation(SQLiteDatabase db, long mediaFileId) {
        Cursor cursor = db.query("FileLocationTable", null, "Id = ?",
                new String[] {Long.toString(mediaFileId)}, null, null, null, null);
        try {
            // A missing cursor, or no row for the id, gives null rather than an empty
            // FileLocation.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            FileLocation location = new FileLocation();
            // Only the first matching row is read; getColumnIndexOrThrow throws if the table lacks
            // a column.
            location.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude"));
            location.lon = cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude"));
            location.subThroughfare = cursor.getString(cursor.getColumnIndexOrThrow("SubThroughfare"));
            location.throughfare = cursor.getString(cursor.getColumnIndexOrThrow("Throughfare"));
            location.locality = cursor.getString(cursor.getColumnIndexOrThrow("Locality"));
            location.subAdminArea = cursor.getString(cursor.getColumnIndexOrThrow("SubAdminArea"));
            location.adminArea = cursor.getString(cursor.getColumnIndexOrThrow("AdminArea"));
            location.country = cursor.getString(cursor.getColumnIndexOrThrow("Country"));
            location.postalCode = cursor.getString(cursor.getColumnIndexOrThrow("PostalCode"));
            location.formattedAddress = cursor.getString(cursor.getColumnIndexOrThrow("FormattedAddress"));
            return location;
        } finally {
            // The cursor is closed on every path, including the early null return and any
            // exception while reading.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
