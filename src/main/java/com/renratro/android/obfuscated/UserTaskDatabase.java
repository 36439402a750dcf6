/*
 * Stores per-task state in one UserTask table, keyed by a text task id with integer State,
 * CardClicked and Notified columns. A lazily created process-wide instance opens the database
 * through DatabaseHelper at schema version 3, whose callbacks create the table or add the columns
 * older versions lack. saveTask upserts inside a transaction, and getTaskState reads the three
 * values of the first matching row. All database methods synchronize on the instance.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import net.sqlcipher.database.SQLiteDatabase;

public class UserTaskDatabase implements DatabaseCallback {
    /**
     * Created lazily by getInstance, whose class-level lock keeps two threads from each building
     * one.
     */
    public static UserTaskDatabase instance = null;

    public final Logger logger;

    public final DatabaseHelper helper;

    public UserTaskDatabase() {
        logger = LoggerFactory.getLogger(UserTaskDatabase.class);
        // The context comes from ServiceLocator under "AppContext", so that service has to be
        // registered before the first getInstance call.
        Context context = (Context) ServiceLocator.getInstance().getService("AppContext");
        helper = new DatabaseHelper(context, "UserTaskDatabase", 3, this);
    }

    public static synchronized UserTaskDatabase getInstance() {
        if (instance == null) {
            instance = new UserTaskDatabase();
        }
        return instance;
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        try {
            // Upgrades are cumulative: from version 1 both columns are added, from version 2 only
            // Notified. This leaves upgraded tables with the same columns that onCreate makes.
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE UserTask ADD COLUMN CardClicked INTEGER DEFAULT 0");
            }
            if (oldVersion <= 2) {
                db.execSQL("ALTER TABLE UserTask ADD COLUMN Notified INTEGER DEFAULT 0");
            }
        } catch (SQLException ex) {
            // A failed ALTER is only logged, so opening continues and the table may lack that
            // column.
            logger.e("SQLException while upgrading UserTask table", ex);
        }
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db, Context context) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS UserTask (Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "TaskId TEXT NOT NULL, "
                    + "State INTEGER DEFAULT 0, "
                    + "CardClicked INTEGER DEFAULT 0, "
                    + "Notified INTEGER DEFAULT 0); ");
        } catch (SQLException ex) {
            logger.e("SQLException while creating UserTask table", ex);
        }
    }

    public synchronized void clearTasks() {
        SQLiteDatabase db = helper.getDatabase(true);
        // The where clause "1" matches every row, so all tasks are deleted while the table stays.
        db.delete("UserTask", "1", null);
    }

    public synchronized Integer[] getTaskState(String userTaskId) {
        SQLiteDatabase db = helper.getDatabase(false);
        // Stays null when no row matches or the query fails; otherwise indices 0, 1 and 2 hold
        // State, CardClicked and Notified.
        Integer[] state = null;
        Cursor cursor = null;
        try {
            cursor = db.query("UserTask", null, "TaskId=?", new String[] { userTaskId }, null, null, null);
            // If several rows share the task id, only the first is read.
            if (cursor != null && cursor.moveToFirst()) {
                state = new Integer[3];
                state[0] = cursor.getInt(cursor.getColumnIndexOrThrow("State"));
                state[1] = cursor.getInt(cursor.getColumnIndexOrThrow("CardClicked"));
                state[2] = cursor.getInt(cursor.getColumnIndexOrThrow("Notified"));
            }
        } catch (SQLiteException | net.sqlcipher.database.SQLiteException ex) {
            state = null;
        } finally {
            // Runs in finally, so the cursor is released even when a read throws.
            CursorUtils.closeQuietly(cursor);
        }
        return state;
    }

    /**
     * A null argument leaves that column unchanged on update, and on insert lets it take its
     * default of 0.
     */
    public synchronized void saveTask(String taskId, Integer state, Boolean cardClicked, Boolean notified) {
        SQLiteDatabase db = helper.getDatabase(true);
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("TaskId", taskId);
            if (state != null) {
                values.put("State", state);
            }
            if (cardClicked != null) {
                values.put("CardClicked", cardClicked);
            }
            if (notified != null) {
                values.put("Notified", notified);
            }
            // The update runs first and touches every row with this task id; only when none
            // matched is a new row inserted.
            int count = db.update("UserTask", values, "TaskId = ?", new String[] { taskId });
            if (count > 0) {
                logger.d("UserTaskItem record matching user task Id updated: " + taskId);
            } else {
                db.insert("UserTask", null, values);
                logger.d("UserTaskItem record created: " + taskId);
            }

            // If an exception skips this call, endTransaction rolls back the update or insert.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
