/*
 * Persists ThrowbackItem records in one SQLite table, ThrowbackTable, opened through a
 * DatabaseHelper built with version 4, and maps rows back into items. save upserts by Id, delete
 * and deleteAll remove rows, and getServerThrowbacks and getDeviceThrowbacks filter
 * queryThrowbacks by the stored Origin name. As the DatabaseCallback it creates and migrates the
 * schema, and a failed query can drop and recreate the table once, guarded by a stored UI setting.
 * It also resolves file id lists to MediaFile records through FileSyncDatabase in batches of 50.
 * Most table methods are synchronized on the instance; dropTable and the media file lookups are
 * not.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.OfferRangeUnit;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ThrowbackStore implements DatabaseCallback {
    public final DatabaseHelper dbHelper;
    public final Logger logger = LoggerFactory.getLogger(ThrowbackStore.class);
    /**
     * Lazily created shared instance, set only by getInstance. The public constructor can still
     * build separate stores, each with its own helper.
     */
    public static ThrowbackStore instance = null;

    /**
     * Synchronized on the class, so concurrent first calls build only one store.
     */
    public synchronized static ThrowbackStore getInstance() {
        if (instance == null) {
            instance = new ThrowbackStore();
        }

        return instance;
    }

    public ThrowbackStore() {
        // Expects ServiceLocator to hold a Context under "AppContext" before the first store is
        // built.
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");

        // Version 4 is the schema version onUpgrade migrates toward. This store is passed as the
        // DatabaseCallback, which supplies onCreate and onUpgrade below.
        dbHelper = new DatabaseHelper(context, "ThrowbackDatabase", 4, this);
    }

    public synchronized void delete(ThrowbackItem throwback) {
        SQLiteDatabase db = dbHelper.getDatabase(true);

        try {
            db.beginTransaction();

            // Matches on the item's id. A count of 0 means no such row; that is only logged, and
            // the transaction still commits.
            if (db.delete("ThrowbackTable", "Id = ?",
                          new String[]{throwback.getId()}) == 0) {
                logger.d("Failed to deleted Throwback: " + throwback);
            } else {
                logger.d("Deleted Throwback: " + throwback);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll() {
        // The where clause "1" is true for every row, so this empties the table without dropping
        // it. It runs outside any explicit transaction.
        dbHelper.getDatabase(true).delete("ThrowbackTable", "1", null);
    }

    public synchronized void save(ThrowbackItem throwback) {
        SQLiteDatabase db = dbHelper.getDatabase(true);

        try {
            // The update and any fallback insert share one transaction, so the upsert commits as a
            // whole.
            db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("Id", throwback.getId());
            values.put("Date", throwback.date);
            values.put("RangeValue", throwback.rangeValue);
            // Enums are stored by name() and read back with valueOf in queryThrowbacks, so a
            // renamed constant no longer reads back from older rows.
            values.put("RangeUnit", throwback.rangeUnit.name());
            values.put("StartDate", throwback.startDate);
            values.put("EndDate", throwback.endDate);
            // Booleans are stored as 1 or 0, and queryThrowbacks treats only 1 as true.
            values.put("IsNew", throwback.isNew ? 1 : 0);
            // fileIds is stored as a JSON array string, for example ["a","b"], and parsed back as
            // an ArrayList of String.
            values.put("FileIds", new Gson().toJson(throwback.fileIds));
            values.put("UseTitle", throwback.useTitle ? 1 : 0);
            values.put("PhotoCollectionCode", throwback.photoCollectionCode);
            values.put("PhotoCollectionId", throwback.photoCollectionId);
            values.put("Title", throwback.title);
            values.put("Origin", throwback.origin.name());
            values.put("ExpirationDate", throwback.expirationDate);
            values.put("InsertDate", throwback.insertDate);

            // Tries an update first. More than 0 rows means a row with this Id existed; otherwise
            // the row is inserted. Since Id is the primary key, this keeps one row per id.
            int rowsAffected = db.update("ThrowbackTable",
                                         values,
                                         "Id = ?",
                                         new String[]{throwback.getId()});

            if (rowsAffected > 0) {
                logger.d("Throwback record matching throwback Id updated: " + throwback);
            } else {
                db.insert("ThrowbackTable", null, values);
                logger.d("Throwback record created: " + throwback);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @NonNull
    public synchronized List<ThrowbackItem> getServerThrowbacks() {
        // Origin holds the enum name, so this returns rows saved with Origin.Server;
        // getDeviceThrowbacks does the same for Origin.Device.
        return queryThrowbacks("Origin =  ?",
                               new String[]{ThrowbackItem.Origin.Server.name()},
                               null);
    }

    @NonNull
    public synchronized List<ThrowbackItem> getDeviceThrowbacks() {
        return queryThrowbacks("Origin =  ?",
                               new String[]{ThrowbackItem.Origin.Device.name()},
                               null);
    }

    /**
     * Each ? in selection is bound to the next entry of selectionArgs. orderBy may be null, which
     * leaves the order to SQLite.
     */
    @NonNull
    public synchronized List<ThrowbackItem> queryThrowbacks(String selection,
                                                            String[] selectionArgs,
                                                            String orderBy) {

        SQLiteDatabase db = dbHelper.getDatabase(false);
        Cursor cursor = null;
        try {
            // A null column list selects every column, and the mapping below reads each one by
            // name.
            cursor = db.query("ThrowbackTable",
                              null,
                              selection,
                              selectionArgs,
                              null,
                              null,
                              orderBy);

            // No rows gives a new empty list, never null, as @NonNull promises.
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }

            List<ThrowbackItem> throwbacks = new ArrayList<>(cursor.getCount());

            do {
                ThrowbackItem item = new ThrowbackItem();
                item.date = cursor.getString(cursor.getColumnIndexOrThrow("Date"));
                item.rangeValue = cursor.getInt(cursor.getColumnIndexOrThrow("RangeValue"));
                // valueOf throws IllegalArgumentException for a name with no matching constant.
                // Only SQLite exceptions are caught below, so that one reaches the caller after
                // the cursor is closed.
                item.rangeUnit = OfferRangeUnit.valueOf(
                        cursor.getString(cursor.getColumnIndexOrThrow("RangeUnit")));
                item.startDate = cursor.getLong(cursor.getColumnIndexOrThrow("StartDate"));
                item.endDate = cursor.getLong(cursor.getColumnIndexOrThrow("EndDate"));
                item.isNew = cursor.getInt(cursor.getColumnIndexOrThrow("IsNew")) == 1;
                // Parses the JSON written by save back into an ArrayList of String.
                item.fileIds = new Gson().fromJson(
                        cursor.getString(cursor.getColumnIndexOrThrow("FileIds")),
                        new TypeToken<ArrayList<String>>(){}.getType());
                item.useTitle = cursor.getInt(cursor.getColumnIndexOrThrow("UseTitle")) == 1;
                item.photoCollectionCode = cursor.getString(cursor.getColumnIndexOrThrow(
                        "PhotoCollectionCode"));
                item.photoCollectionId = cursor.getString(cursor.getColumnIndexOrThrow(
                        "PhotoCollectionId"));
                item.title = cursor.getString(cursor.getColumnIndexOrThrow("Title"));
                item.origin = ThrowbackItem.Origin.valueOf(cursor.getString(
                        cursor.getColumnIndexOrThrow("Origin")));
                item.expirationDate = cursor.getLong(
                        cursor.getColumnIndexOrThrow("ExpirationDate"));
                item.insertDate = cursor.getLong(cursor.getColumnIndexOrThrow("InsertDate"));
                throwbacks.add(item);
            } while (cursor.moveToNext());

            return throwbacks;
        } catch (SQLiteException | net.sqlcipher.database.SQLiteException e) {
            // Both the Android and the SQLCipher SQLiteException land here. The method then
            // returns an empty list, after the optional repair below.
            Context context =
                    (Context) ServiceLocator.getInstance().get("AppContext");

            // If an error is caught, attempt to recreate the table once.
            if (!(Boolean) UISetting.ServerThrowbackDatabaseChecked.getValue(context)) {
                // The ServerThrowbackDatabaseChecked setting limits this repair to one run while
                // the setting stays true. Later failures only return an empty list.
                dropTable(db);
                onCreate(db, context);

                UISetting.ServerThrowbackDatabaseChecked.setValue(context, Boolean.TRUE);
            }
        } finally {
            // Closes the cursor on every path, including the early return and the error path.
            CursorUtils.close(cursor);
        }

        return new ArrayList<>(0);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db, Context ctx) {
        try {
            // IF NOT EXISTS makes this a no-op for an existing table, so onUpgrade and the repair
            // path can call it freely. The columns match those written by save and read by
            // queryThrowbacks, with Id as the primary key.
            String createTableSql = "CREATE TABLE IF NOT EXISTS " +
                    "ThrowbackTable" +
                    " (" +
                    "Id" + " TEXT" + " NOT NULL" + " PRIMARY KEY " +
                    ", " +
                    "Date" + " TEXT" + " NOT NULL" +
                    ", " +
                    "RangeValue" + " INTEGER" + " DEFAULT 0" +
                    ", " +
                    "RangeUnit" + " TEXT" + " NOT NULL" +
                    ", " +
                    "IsNew" + " INTEGER" + " DEFAULT 0" +
                    ", " +
                    "StartDate" + " INTEGER" + " DEFAULT 0" +
                    ", " +
                    "EndDate" + " INTEGER" + " DEFAULT 0" +
                    ", " +
                    "UseTitle" + " INTEGER" + " DEFAULT 0" +
                    ", " +
                    "PhotoCollectionCode" + " TEXT" + " DEFAULT NULL" +
                    ", " +
                    "PhotoCollectionId" + " TEXT" + " DEFAULT NULL" +
                    ", " +
                    "Title" + " TEXT" + " DEFAULT NULL" +
                    ", " +
                    "Origin" + " TEXT" + " NOT NULL" +
                    ", " +
                    "ExpirationDate" + " INTEGER" + " DEFAULT 0" +
                    ", " +
                    "InsertDate" + " INTEGER" + " DEFAULT 0" +
                    ", " +
                    "FileIds" + " TEXT" + " NOT NULL" +
                    "); ";

            db.execSQL(createTableSql);
            // The index on Id sits beside the primary key's own index. IF NOT EXISTS lets repeated
            // calls succeed.
            String createIndexSql = "CREATE INDEX IF NOT EXISTS " +
                    "THROWBACK_TBL_IDX" + " ON " + "ThrowbackTable" + " (" +
                    "Id" + " ASC" + ");";

            db.execSQL(createIndexSql);
        } catch (SQLException e) {
            // SQL errors are logged and swallowed, and the method returns normally either way.
            logger.e("SQLException while creating ThrowbackTable table", e);
        }
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion,
                                       Context ctx) {
        try {
            // The steps are cumulative. From version 1 or 2, both ExpirationDate and InsertDate
            // are added; from version 3, only InsertDate.
            if (oldVersion <= 2) {
                // When AppUtils.shouldRecreateTables returns true, the table is rebuilt with the
                // full current schema, so the column additions below are skipped.
                if (AppUtils.shouldRecreateTables(ctx)) {
                    dropTable(db);
                    onCreate(db, ctx);
                    return;
                }
                db.execSQL("ALTER TABLE ThrowbackTable" +
                                   " ADD COLUMN " + "ExpirationDate" +
                                   " INTEGER" +
                                   " DEFAULT 0");
            }

            if (oldVersion <= 3) {
                db.execSQL("ALTER TABLE ThrowbackTable" +
                                   " ADD COLUMN " + "InsertDate" +
                                   " INTEGER" +
                                   " DEFAULT 0");
            }

            // Creates any missing table or index after the column additions, which is a no-op when
            // both exist.
            onCreate(db, ctx);
        } catch (SQLException e) {
            // A failing ALTER skips every later step, and the error is only logged.
            logger.e("SQLException while upgrading ThrowbackTable table", e);
        }
    }

    public final void dropTable(SQLiteDatabase db) {
        try {
            // IF EXISTS lets this run when the table is already gone. Errors are only logged.
            db.execSQL("DROP TABLE IF EXISTS " + "ThrowbackTable");
        } catch (SQLException e) {
            logger.e("SQLException while dropping ThrowbackTable table", e);
        }
    }

    @NonNull
    public List<MediaFile> getMediaFilesByIds(List<String> ids) {
        // Null or empty input returns an immutable empty list.
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> stringIds = new ArrayList<>();
        List<Long> longIds = new ArrayList<>(ids.size());
        for (String id : ids) {
            // Every id may be a cloud file id, decimal ones too (the cloud's ids are decimal).
            stringIds.add(id);
            // An id that also parses as a long, such as "42", is queried a second time by numeric
            // Id. A non-numeric id such as "abc" is looked up only by string. The results of both
            // lookups are concatenated without removing duplicates.
            try {
                longIds.add(Long.parseLong(id));
            } catch (NumberFormatException ignored) {
            }
        }

        List<MediaFile> files = new ArrayList<>(ids.size());
        if (!stringIds.isEmpty()) {
            files.addAll(queryMediaFilesByStringIds(stringIds));
        }

        if (!longIds.isEmpty()) {
            files.addAll(queryMediaFilesByLongIds(longIds));
        }

        return files;
    }

    @NonNull
    public List<MediaFile> queryMediaFilesByStringIds(List<String> ids) {
        // Also returns an empty list whenever PreferenceChecks.isEnabled() is true.
        if (ids == null || ids.isEmpty() || PreferenceChecks.isEnabled()) {
            return Collections.emptyList();
        }

        List<MediaFile> files = new ArrayList<>(ids.size());
        // Ids are bound in batches of 50. Each id adds one "?," placeholder; when a batch fills,
        // the trailing comma is dropped and one IN query runs. For 120 ids this gives queries of
        // 50, 50 and 20.
        List<String> idsList = new ArrayList<>(50);

        StringBuilder sb = new StringBuilder();
        Context appContext = (Context) ServiceLocator.getInstance().get("AppContext");
        for (String id : ids) {
            sb.append("?,");
            idsList.add(id);
            // The remainder is 0 only at exactly 50, because the list is cleared after each query.
            if (idsList.size() % 50 == 0) {
                String selection = String.format("%s IN (%s)",
                                                 "MediaFile",
                                                 sb.substring(0, sb.length() - 1));
                List<MediaFile> queryResult =
                        FileSyncDatabase.getInstance(appContext).queryFilesWithOptions(
                                selection,
                                idsList.toArray(new String[]{}),
                                null,
                                false,
                                true);

                files.addAll(queryResult);
                // Both the builder and the argument list restart, so the next batch's placeholders
                // line up with its arguments.
                sb = new StringBuilder();
                idsList.clear();
            }
        }

        // Sends the final partial batch. With a multiple of 50 ids there is nothing left at this
        // point.
        if (idsList.size() > 0) {
            String selection = String.format("%s IN (%s)",
                                             "MediaFile",
                                             sb.substring(0, sb.length() - 1));
            List<MediaFile> queryResult =
                    FileSyncDatabase.getInstance(appContext).queryFilesWithOptions(
                            selection,
                            idsList.toArray(new String[]{}),
                            null,
                            false,
                            true);

            files.addAll(queryResult);
        }

        return files;
    }

    @NonNull
    public List<MediaFile> queryMediaFilesByLongIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }

        List<MediaFile> files = new ArrayList<>(ids.size());
        // Uses the same 50-id batching as queryMediaFilesByStringIds, but matches the Id column
        // and binds each long as its decimal string, for example 42 as "42".
        List<String> idsList = new ArrayList<>(50);

        StringBuilder sb = new StringBuilder();
        Context appContext = (Context) ServiceLocator.getInstance().get("AppContext");
        for (long id : ids) {
            sb.append("?,");
            idsList.add(String.valueOf(id));
            if (idsList.size() % 50 == 0) {
                String selection = String.format("%s IN (%s)",
                                                 "Id",
                                                 sb.substring(0, sb.length() - 1));
                List<MediaFile> queryResult =
                        FileSyncDatabase.getInstance(appContext).queryFilesWithOptions(
                                selection, idsList.toArray(new String[]{}), null, false, true);
                files.addAll(queryResult);
                sb = new StringBuilder();
                idsList.clear();
            }
        }

        if (idsList.size() > 0) {
            String selection = String.format("%s IN (%s)",
                                             "Id",
                                             sb.substring(0, sb.length() - 1));
            List<MediaFile> queryResult =
                    FileSyncDatabase.getInstance(appContext).queryFilesWithOptions(
                            selection, idsList.toArray(new String[]{}), null, false, true);
            files.addAll(queryResult);
        }

        return files;
    }
}
