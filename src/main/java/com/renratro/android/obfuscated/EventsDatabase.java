/*
 * Keeps one lazily created instance that owns a DatabaseHelper for the database "EventsDatabase"
 * at version 3, with two table helpers, eventsTable and propertiesTable. The helper calls back
 * into onCreate and onUpgrade to build or rebuild the tables. Every data method is synchronized on
 * the instance, so calls run one at a time. Writes call getDatabase(true) and wrap their table
 * call in a transaction; reads call getDatabase(false) and return the table helper's list.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.mixpanel.MixpanelProperties;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class EventsDatabase implements DatabaseCallback {
    public static EventsDatabase instance;
    public final DatabaseHelper dbHelper;
    public final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Static and synchronized, so concurrent first calls still create only one instance, and only
     * the first caller's context is ever used.
     */
    public static synchronized EventsDatabase getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new EventsDatabase(context);
        }
        return instance;
    }

    public final EventTableDao eventsTable;
    public final FullStoryEventStore propertiesTable;

    public EventsDatabase(Context context) {
        eventsTable = new EventTableDao();
        propertiesTable = new FullStoryEventStore();
        dbHelper = new DatabaseHelper(context, "EventsDatabase", 3, this);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        // The events table is dropped on every upgrade, and both tables are recreated only when
        // coming from version 1 or 2.
        eventsTable.dropTable(db);
        if (oldVersion <= 2) {
            eventsTable.createTable(db);
            propertiesTable.createTable(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, Context context) {
        eventsTable.createTable(db);
        propertiesTable.createTable(db);
    }

    public synchronized void insertEvents(@NonNull List<HashMap<String, String>> events) {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            // If the table call throws, setTransactionSuccessful is skipped and endTransaction in
            // the finally block rolls the work back.
            db.beginTransaction();
            // The whole list goes to eventsTable.deleteEvents in one transaction, so the batch
            // commits or rolls back as a unit.
            eventsTable.deleteEvents(events, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void insertProperty(@NonNull HashMap<String, String> property) {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            db.beginTransaction();
            propertiesTable.deleteEvent(property, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized @NonNull List<HashMap<String, String>> queryEvents(String selection,
                                                                          String[] selectionArgs,
                                                                          String groupBy, String sortOrder) {
        SQLiteDatabase db = dbHelper.getDatabase(false);
        // Selection, its arguments, groupBy and sortOrder pass through unchanged, and no
        // transaction is opened.
        return eventsTable.queryEvents(db, selection, selectionArgs, groupBy, sortOrder);
    }

    public synchronized @NonNull List<HashMap<String, String>> queryProperties(String selection,
                                                                               String[] selectionArgs,
                                                                               String groupBy, String sortOrder) {
        SQLiteDatabase propertiesDb = dbHelper.getDatabase(false);
        return propertiesTable.queryEvents(propertiesDb, selection, selectionArgs, groupBy, sortOrder);
    }

    public synchronized void insertEvent(@NonNull HashMap<String, String> eventProperties) {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            db.beginTransaction();
            eventsTable.insertEvent(eventProperties, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void insertPropertyWithAccountId(@NonNull HashMap<String, String> property) {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            db.beginTransaction();
            // The app context comes from ServiceLocator under the key "AppContext", not from the
            // context given to the constructor.
            Context appContext = (Context) ServiceLocator.getInstance().get("AppContext");
            // Writes the account id into the caller's own map, replacing any value already under
            // that key, so the caller sees the change.
            property.put(MixpanelProperties.AccountId.toString(), (String) DeviceSetting.AccountId.getValue(appContext));
            propertiesTable.insertEvent(property, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
