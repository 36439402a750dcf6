/*
 * Caches one open handle. The first getDatabase call opens the file read-write, creating it if
 * needed, and runs the schema work when the version has changed; later calls return the same
 * handle while it stays open, whatever writable is.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.settings.device.DeviceSetting;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens one encrypted database file (key = DeviceSetting.DB_Phrase), creates or upgrades its schema
 * through the callback, and keeps the handle open. Readable and writable requests share it.
 */
public class DatabaseHelper {
    public final Context context;
    public final String name;
    public final int version;
    public final DatabaseCallback callback;
    public SQLiteDatabase database;

    public DatabaseHelper(Context context, String name, int version, DatabaseCallback callback) {
        // Falls back to the given context when there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
        this.version = version;
        this.callback = callback;
    }

    public synchronized SQLiteDatabase getDatabase(boolean writable) {
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = context.getDatabasePath(name);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // openDatabase creates the file but not its missing parent folders.
            dir.mkdirs();
        }
        String phrase = DeviceSetting.DB_Phrase.getValue(context);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), phrase == null ? "" : phrase, null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        int oldVersion = db.getVersion();
        // SQLite's user version starts at 0 on a new file, so 0 means create. A stored 2 with
        // version 3 calls onUpgrade(db, 2, 3) and then stores 3.
        if (oldVersion != version) {
            db.beginTransaction();
            try {
                if (oldVersion == 0) {
                    callback.onCreate(db, context);
                } else {
                    callback.onUpgrade(db, oldVersion, version, context);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                // Without setTransactionSuccessful, for example when a callback throws, the schema
                // work and the version change roll back together.
                db.endTransaction();
            }
        }
        callback.onOpen(db, context);
        database = db;
        return db;
    }
}
