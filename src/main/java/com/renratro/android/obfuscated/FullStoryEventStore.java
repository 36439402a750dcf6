/*
 * Stores event maps as rows of one SQLCipher table, with each row holding the event's time, its
 * type and the whole map serialized to JSON by Gson. createTable has to run on a database before
 * insertEvent, deleteEvent or queryEvents can use that table. Reads rebuild each map from its JSON
 * column, so a caller gets back the map it stored, not the individual columns.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class FullStoryEventStore {
    /**
     * Only createTable writes to this logger; the other methods let database errors reach the
     * caller.
     */
    public final Logger logger = LoggerFactory.getLogger(FullStoryEventStore.class);


    /**
     * IF NOT EXISTS means repeated calls leave an existing table and its rows alone. FsEventTime
     * is UNIQUE, so no two stored events can share the same time string. A failure is logged and
     * swallowed, so the caller is not told when the table was not created.
     */
    public void createTable(SQLiteDatabase database) {
        // create the events table
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "FullStoryEvent" + " ("
                    + "FsEventTime TEXT UNIQUE NOT NULL, "
                    + "FsEventName TEXT NOT NULL, "
                    + "FsEventJSON TEXT NOT NULL"
                    + "); ");
        } catch (SQLException e) {
            logger.e("SQLException on create events table", e);
        }

    }

    /**
     * The map must hold eventTime and eventType, because both columns are NOT NULL. The JSON
     * column keeps every entry of the map, including those two, so queryEvents can return the
     * complete map.
     */
    public void insertEvent(@NonNull HashMap<String, String> eventDict, @NonNull SQLiteDatabase database) {
        Gson gson = new Gson();

        ContentValues values = new ContentValues();
        values.put("FsEventTime", eventDict.get("eventTime"));
        values.put("FsEventName", eventDict.get("eventType"));
        values.put("FsEventJSON", gson.toJson(eventDict));

        database.insert("FullStoryEvent", null, values);
    }


    public void deleteEvent(@NonNull HashMap<String, String> eventDict, @NonNull SQLiteDatabase database) {
        // The appended % turns the LIKE into a prefix match. A time of "1000" matches stored times
        // "1000" and "10005", so every row of that event type whose time starts with the given
        // value is deleted.
        String sqlSafeEventTime = eventDict.get("eventTime") + "%";
        database.delete("FullStoryEvent", "FsEventName" + " = ?  AND "
                + "FsEventTime" + " LIKE ?",
                new String[] {eventDict.get("eventType"), sqlSafeEventTime});
    }

    @NonNull
    public List<HashMap<String, String>> queryEvents(@NonNull SQLiteDatabase database, @Nullable String selection,
                                                     @Nullable String[] selectionArgs, @Nullable String orderBy, String limit) {
        List<HashMap<String, String>> results = null;

        Cursor cursor = null;
        try {

            // The selection, its arguments, the order and the limit go straight to the query. No
            // grouping is applied, and every column is read, although only FsEventJSON is used.
            cursor = database.query("FullStoryEvent", new String[]{"*"}, selection, selectionArgs, null, null, orderBy, limit);
            results = new ArrayList<>(0);

            // A missing or empty cursor yields an empty list, so on a normal return the caller
            // never gets null.
            if (cursor == null || !cursor.moveToFirst()) {
                return results;
            }

            do {
                //get the event row as a JSON string i.e. equivalent to its HashMap
                String eventJson = cursor.getString(cursor.getColumnIndexOrThrow("FsEventJSON"));

                //now get the JSON string as the HashMap the record was create from
                Type mapType = new TypeToken<HashMap<String, String>>() {
                }.getType();
                // Each row's JSON is parsed back into a HashMap of strings, the same shape
                // insertEvent serialized.
                HashMap<String, String> eventMap = new Gson().fromJson(eventJson, mapType);

                results.add(eventMap);

                //get the next record after current position
            } while (cursor.moveToNext());

        } finally {
            // Closing the cursor in finally releases it even when reading a column or parsing the
            // JSON throws.
            CursorUtils.closeQuietly(cursor);
        }

        return results;
    }

}
