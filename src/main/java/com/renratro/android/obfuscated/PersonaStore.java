/*
 * Keeps persona records in PersonaTable of an SQLCipher database. createTable defines the columns,
 * upsert and resetState write inside transactions, query maps rows to Persona objects through
 * fromCursor, and deleteAll empties the table. Query, upsert and deleteAll are synchronized on the
 * store; resetState and createTable are not. The State column marks Pending rows, which an upsert
 * with setState false leaves out of its update.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.database.tables.PersonaOperation;
import com.renratro.android.mediabackup.vault.database.tables.PersonaStatus;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class PersonaStore {
    /**
     * Reads four columns; tagName copies the id, groupTagName is always "FamilyAndFriends", and
     * Operation and State are not read back.
     */
    public static Persona fromCursor(Context context, Cursor cursor) {
        Persona persona = new Persona();
        persona.peopleId = cursor.getString(cursor.getColumnIndex("PersonaId"));
        persona.displayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
        persona.tagName = persona.peopleId;
        persona.groupTagName = "FamilyAndFriends";
        persona.coverPhotoId = cursor.getString(cursor.getColumnIndex("CoverPhotoFileId"));
        persona.relationship = cursor.getString(cursor.getColumnIndex("Relationship"));
        return persona;
    }

    public final Logger log = LoggerFactory.getLogger(PersonaStore.class);
    public final String logTag;

    /**
     * The where clause "1" is true for every row, so all rows are deleted while the table itself
     * stays.
     */
    public synchronized void deleteAll(SQLiteDatabase database) {
        database.delete("PersonaTable", "1", null);
    }

    public PersonaStore(String logTag) {
        // For example, a tag "Vault" becomes "Vault.File".
        this.logTag = logTag + ".File";
    }

    public synchronized List<Persona> query(Context context, SQLiteDatabase database, String extraSelection, String[] extraSelectionArgs,
        String extraLimit, String extraOrder) {
        Cursor cursor = null;
        try {
            // A null columns argument reads every column; a null selection, order or limit leaves
            // that part out of the query.
            cursor = database.query("PersonaTable", null, extraSelection, extraSelectionArgs, null, null, extraOrder, extraLimit);
            // A null cursor or no rows gives the immutable Collections.emptyList, otherwise a new
            // list sized to the row count; the cursor is closed in finally either way.
            if (cursor != null && cursor.moveToFirst()) {
                List<Persona> fileList = new ArrayList<>(cursor.getCount());
                do {
                    fileList.add(fromCursor(context, cursor));
                } while (cursor.moveToNext());

                return fileList;
            } else {
                return Collections.emptyList();
            }
        } finally {
            CursorUtils.close(cursor);
        }
    }

    public synchronized void upsert(SQLiteDatabase database, Persona file, boolean setState, PersonaOperation operation) {
        try {
            // The update-then-insert pair runs in one transaction; an exception skips
            // setTransactionSuccessful, so endTransaction rolls both back.
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("PersonaId", file.peopleId);
            // An empty display name is stored as NULL, not as an empty string.
            contentValues.put("DisplayName", TextUtils.isEmpty(file.displayName) ? null : file.displayName);
            contentValues.put("CoverPhotoFileId", file.coverPhotoId);
            contentValues.put("Relationship", file.relationship);
            contentValues.put("Operation", Integer.valueOf(operation.getOperationCode()));
            String selection;
            String[] selectionArgs;
            // setState marks the row Pending and updates it whatever its State; otherwise State is
            // untouched and Pending rows are excluded, so e.g. an existing Pending row gives
            // updateCount 0 and the insertWithOnConflict branch runs.
            if (setState) {
                contentValues.put("State", Integer.valueOf(PersonaStatus.Pending.getOperationCode()));
                selection = "PersonaId = ?";
                selectionArgs = new String[]{file.peopleId};
            } else {
                selection = "PersonaId = ? AND State != ?";
                selectionArgs = new String[]{file.peopleId, String.valueOf(PersonaStatus.Pending.getOperationCode())};
            }
            int updateCount = database.update("PersonaTable", contentValues, selection, selectionArgs);
            if (updateCount <= 0) {
                database.insertWithOnConflict("PersonaTable", null, contentValues, 4);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void resetState(SQLiteDatabase database, String [] fileIds) {
        try {
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("State", Integer.valueOf(PersonaStatus.None.getOperationCode()));
            StringBuilder selectionBuilder = new StringBuilder("PersonaId IN (");
            // One ? per id, e.g. three ids give "PersonaId IN (?,?,? )", with the ids bound as
            // arguments; matched rows return to the None state.
            for (int i = 0; i < fileIds.length; i++) {
                if (i != 0) {
                    selectionBuilder.append(",");
                }
                selectionBuilder.append("?");
            }
            selectionBuilder.append(" )");
            database.update("PersonaTable", contentValues, selectionBuilder.toString(), fileIds);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void createTable(SQLiteDatabase database) {
        try {
            // IF NOT EXISTS makes repeat calls do nothing once the table exists; PersonaId is the
            // text primary key, and Operation and State default to 0. An SQLException is logged
            // here and not rethrown.
            database.execSQL("CREATE TABLE IF NOT EXISTS PersonaTable (" +
                "PersonaId TEXT NOT NULL PRIMARY KEY , " +
                "DisplayName TEXT DEFAULT NULL, " +
                "Relationship TEXT DEFAULT NULL, " +
                "CoverPhotoFileId TEXT DEFAULT NULL, " +
                "Operation INTEGER DEFAULT 0, " +
                "State INTEGER DEFAULT 0" +
            ");");
        } catch (SQLException e) {
            this.log.e("SQLException while creating PersonaTable table", e);
        }
    }
}
