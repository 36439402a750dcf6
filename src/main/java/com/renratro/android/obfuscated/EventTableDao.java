/*
 * Stores event maps in an SQLCipher table named Event: the time and type values go in their own
 * columns, and the whole map goes in as Gson JSON. Inserts take one map at a time, deletes match
 * on name and a time prefix, and queries rebuild maps from the JSON column alone. Every method
 * works on a database handle passed in by the caller.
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

public class EventTableDao {

    public final Logger logger = LoggerFactory.getLogger(EventTableDao.class);

    /**
     * IF NOT EXISTS means repeated calls leave an existing table and its rows alone; an
     * SQLException is logged, not rethrown.
     */
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "Event" + " (" +
                    "EventTime" + " TEXT NOT NULL" + ", " +
                    "EventName" + " TEXT NOT NULL" + ", " +
                    "EventJSON" + " TEXT NOT NULL" +
                    "); ");
        } catch (SQLException e) {
            logger.e("SQLException on create events table", e);
        }
    }

    public void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "Event");
        } catch (SQLException e) {
            logger.e("SQLException on drop events table", e);
        }
    }

    /**
     * The eventType key fills the EventName column, and the full map, with both keys, is kept as
     * JSON so queryEvents can rebuild it unchanged.
     */
    public void insertEvent(@NonNull HashMap<String, String> eventData, @NonNull SQLiteDatabase db){
        ContentValues cv = new ContentValues();
        cv.put("EventTime", eventData.get("eventTime"));
        cv.put("EventName", eventData.get("eventType"));
        cv.put("EventJSON", new Gson().toJson(eventData));

        db.insert("Event", null, cv);
    }

    /**
     * Runs one delete per map. The appended % turns the time into a prefix match, so a time of 12
     * also removes rows stored as 123.
     */
    public void deleteEvents(@NonNull List<HashMap<String, String>> eventsList, @NonNull SQLiteDatabase db){
        for (HashMap<String, String> event : eventsList) {
            db.delete("Event", "EventName" + " = ? "
                            + " AND " + "EventTime" + " LIKE ?",
                    new String[]{event.get("eventType"), event.get("eventTime") + "%"});
        }
    }

    /**
     * Maps are rebuilt from EventJSON only; the other columns are ignored. No rows gives an empty
     * list, and the finally block closes the cursor on every path, including a throw.
     */
    @SuppressWarnings("SameParameterValue")
    @NonNull
    public List<HashMap<String, String>> queryEvents(@NonNull SQLiteDatabase db, @Nullable String selection,
                                              @Nullable String[] selectionArgs,
                                              @Nullable String orderBy, String limitBy) {

        Cursor cursor = null;

        try {
            cursor = db.query("Event", new String[]{"*"}, selection, selectionArgs, null, null, orderBy, limitBy);
            List<HashMap<String, String>> listEvents = new ArrayList<>(0);
            if (cursor == null || !cursor.moveToFirst())
                return listEvents;

            do {
                String jsonData = cursor.getString(cursor.getColumnIndexOrThrow("EventJSON"));

                // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type,
                // so Gson builds that map type.
                Type type = new TypeToken<HashMap<String, String>>(){}.getType();
                HashMap<String, String> event = new Gson().fromJson(jsonData, type);
                listEvents.add(event);
            } while (cursor.moveToNext());

            return listEvents;
        } finally {
            CursorUtils.closeCursor(cursor);
        }
    }

}
