/*
 * Reads and writes FaceTable, which links personas to media files with a face's bounds, an
 * operation code and a state code, keyed by the persona and file pair. getFacesByPersona and
 * getTopPersonas join the file table named from the constructor's prefix and keep only faces whose
 * file is COMPLETE, INCOMPLETE or PENDING and whose operation is not Trashed. The persona lookups
 * build each Persona from its row and then attach its faces through getFacesByPersona, one extra
 * query per persona. Writes run in a transaction as an update first, then an insert that is
 * ignored if the key already exists.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.database.tables.PersonaOperation;
import com.renratro.android.mediabackup.vault.database.tables.PersonaStatus;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class FaceDao
{
    public final Logger logger = LoggerFactory.getLogger(FaceDao.class);

    public final String fileTableName;

    public FaceDao(String tablePrefix)
    {
        // Qualified name of the file table: a prefix of main gives main.File, and qualify then
        // yields main.File.FileState.
        fileTableName = tablePrefix + ".File";
    }

    /**
     * Expects a cursor holding both FaceTable columns and the joined file columns, since
     * MediaFileDao.fromCursor reads the media file from the same row.
     */
    public static Face readFace(Cursor c)
    {
        Face face = new Face();
        face.peopleId = c.getString(c.getColumnIndex("PersonaId"));
        face.fileId = c.getString(c.getColumnIndex("FileId"));
        face.fileState = PersonaStatus.parse(c.getInt(c.getColumnIndex("State")));
        face.addFaceBounds(c.getString(c.getColumnIndex("Bounds")));
        face.mediaFile = MediaFileDao.fromCursor(c);
        return face;
    }

    public synchronized void clearAll(SQLiteDatabase db)
    {
        // A where clause of 1 matches every row, so all faces are deleted.
        db.delete("FaceTable", "1", null);
    }

    /**
     * Builds table.column so that joined queries can tell apart columns such as Operation, which
     * FaceTable and PersonaTable both have.
     */
    public final String qualify(String table, String column) {
        return table + "." + column;
    }

    public List<Face> getFacesByPersona(SQLiteDatabase db, String personId, String limit)
    {
        Cursor cursor = null;
        try
        {
            String fileState = qualify(fileTableName, "FileState");
            // The join matches a face's FileId to the file table's MediaFile column. Placeholders
            // are filled in the order persona id, Trashed operation code, then the three file
            // states, so the argument array must keep that order.
            String sql = "Select * from FaceTable INNER JOIN " + fileTableName + " ON " +
                    "FileId=" + qualify(fileTableName, "MediaFile") +
                    " WHERE PersonaId= ? AND Operation != ? AND " +
                    " (" + fileState + " = ? OR " + fileState + " = ? OR " + fileState + " = ? )";
            // A null limit leaves the result unbounded; otherwise it is appended as a LIMIT
            // clause.
            if (limit != null)
            {
                sql = sql + " LIMIT " + limit;
            }
            cursor = db.rawQuery(sql,
                    new String[]{
                            personId,
                            String.valueOf(PersonaOperation.Trashed.getOperationCode()),
                            String.valueOf(FileState.COMPLETE.getOperationCode()),
                            String.valueOf(FileState.INCOMPLETE.getOperationCode()),
                            String.valueOf(FileState.PENDING.getOperationCode()),
                            });
            // moveToFirst is false on an empty result, which falls through to an empty list; the
            // finally block closes the cursor on both paths.
            if (cursor != null && cursor.moveToFirst())
            {
                List<Face> faces = new ArrayList<>(cursor.getCount());
                do
                {
                    faces.add(readFace(cursor));
                }
                while (cursor.moveToNext());

                return faces;
            }
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }

        return new ArrayList<>();
    }

    public List<Face> queryFaces(SQLiteDatabase db, String selection, String[] selectionArgs, String limit, String orderBy)
    {
        Cursor cursor = null;
        try
        {
            // Only PersonaId and FileId are selected, so the returned faces have no bounds, state
            // or media file. The selection, arguments, order and limit come from the caller
            // unchanged.
            cursor = db.query("FaceTable", new String[]{"PersonaId", "FileId"},
                    selection, selectionArgs, null, null, orderBy, limit);
            if (cursor != null && cursor.moveToFirst())
            {
                List<Face> faces = new ArrayList<>(cursor.getCount());
                do
                {
                    Face face = new Face();
                    face.peopleId = cursor.getString(cursor.getColumnIndex("PersonaId"));
                    face.fileId = cursor.getString(cursor.getColumnIndex("FileId"));
                    faces.add(face);
                }
                while (cursor.moveToNext());
                return faces;
            }
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }

        return new ArrayList<>();
    }

    /**
     * Returns each persona that has a non-trashed face on the given file, each loaded with every
     * face getFacesByPersona returns for it. It is synchronized on this DAO, like clearAll.
     */
    public synchronized List<Persona> getPersonasForFile(Context context, SQLiteDatabase db, String fileId)
    {
        net.sqlcipher.Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("Select * from PersonaTable INNER JOIN FaceTable ON " +
                    qualify("FaceTable", "PersonaId") + "=" + qualify("PersonaTable", "PersonaId") +
                    " WHERE FileId = ?" + " AND " + qualify("FaceTable", "Operation") + " != ?",
                    new String[]{fileId, String.valueOf(PersonaOperation.Trashed.getOperationCode())});
            if (cursor != null && cursor.moveToFirst())
            {
                List<Persona> personas = new ArrayList<>(cursor.getCount());
                do
                {
                    Persona persona = PersonaStore.fromCursor(context, cursor);
                    List<Face> faces = getFacesByPersona(db, persona.peopleId, null);
                    persona.setFaces(faces);
                    personas.add(persona);
                }
                while (cursor.moveToNext());
                return personas;
            }
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }

        return new ArrayList<>();
    }

    public List<Persona> getTopPersonas(Context context, SQLiteDatabase db, int start, int count)
    {
        net.sqlcipher.Cursor cursor = null;
        try
        {
            String fileState = qualify(fileTableName, "FileState");
            String displayName = qualify("PersonaTable", "DisplayName");
            // Trashed or hidden personas are excluded, as are trashed faces. Rows are grouped per
            // persona, with total as its face count. DisplayName IS NULL sorts false before true,
            // so named personas come first, then higher counts, then names ignoring case. LIMIT
            // start, count skips start rows: start 20 and count 10 return the 21st to 30th
            // persona.
            String sql = "Select *, Count(*) as total from FaceTable INNER JOIN " + fileTableName + " ON " +
                    qualify("FaceTable", "FileId") + "=" +
                    qualify(fileTableName, "MediaFile") +
                    " INNER JOIN PersonaTable ON " +
                    qualify("FaceTable", "PersonaId") + "=" +
                    qualify("PersonaTable", "PersonaId") +
                    " WHERE " + qualify("PersonaTable", "Operation") + " != ? AND " +
                    qualify("PersonaTable", "Operation") + " != ? AND " +
                    qualify("FaceTable", "Operation") + " != ? AND " +
                    " (" + fileState + " = ? OR " + fileState + " = ? OR " + fileState + " = ? )" +
                    " GROUP BY " + qualify("FaceTable", "PersonaId") +
                    " ORDER BY " + displayName + " IS NULL ASC, total DESC, " + displayName + " COLLATE NOCASE ASC LIMIT " + start + ", " + count;
            // The argument order matches the placeholders: persona Trashed, persona Hidden, face
            // Trashed, then the three file states.
            cursor = db.rawQuery(sql,
                    new String[]{
                            String.valueOf(PersonaOperation.Trashed.getOperationCode()),
                            String.valueOf(PersonaOperation.Hidden.getOperationCode()),
                            String.valueOf(PersonaOperation.Trashed.getOperationCode()),
                            String.valueOf(FileState.COMPLETE.getOperationCode()),
                            String.valueOf(FileState.INCOMPLETE.getOperationCode()),
                            String.valueOf(FileState.PENDING.getOperationCode()),
                            });
            if (cursor != null && cursor.moveToFirst())
            {
                List<Persona> personas = new ArrayList<>(cursor.getCount());
                do
                {
                    Persona persona = PersonaStore.fromCursor(context, cursor);
                    List<Face> faces = getFacesByPersona(db, persona.peopleId, null);
                    persona.setFaces(faces);
                    personas.add(persona);
                }
                while (cursor.moveToNext());

                return personas;
            }
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }

        return new ArrayList<>();
    }

    /**
     * Upserts one face: the update runs first, and an insert follows only when no row changed. If
     * anything throws, endTransaction runs without setTransactionSuccessful and the change is
     * rolled back.
     */
    public void saveFace(SQLiteDatabase appDb, Face face, boolean overwriteHider, PersonaOperation op)
    {
        try
        {
            appDb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("PersonaId", face.peopleId);
            values.put("FileId", face.fileId);
            values.put("Bounds", face.faceBounds);
            values.put("Operation", op.getOperationCode());
            String selection;
            String[] args;
            // With overwriteHider, the row is set to Pending whatever its state. Without it, State
            // is not written and rows already Pending are skipped.
            if (overwriteHider)
            {
                values.put("State", PersonaStatus.Pending.getOperationCode());
                selection = "PersonaId = ? AND FileId = ?";
                args = new String[] {face.peopleId, face.fileId};
            }
            else
            {
                selection = "PersonaId = ? AND FileId = ? AND State != ?";
                args = new String[] {face.peopleId, face.fileId, String.valueOf(PersonaStatus.Pending.getOperationCode())};
            }
            int rows = appDb.update("FaceTable", values, selection, args);
            // After zero updated rows, the insert either adds a new face or conflicts on the key
            // and is ignored. A new face's State is the schema default 0 unless it was set above.
            // For example, overwriteHider false on a Pending row matches nothing, and the insert
            // conflicts, so that row stays unchanged.
            if (rows <= 0)
            {
                appDb.insertWithOnConflict("FaceTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            appDb.setTransactionSuccessful();
        }
        finally
        {
            appDb.endTransaction();
        }
    }

    /**
     * Sets State to None for each listed face in one transaction. Faces without a row are not
     * inserted, and an empty list commits no changes.
     */
    public void resetFaceStates(SQLiteDatabase db, List<Face> faces)
    {
        try
        {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("State", PersonaStatus.None.getOperationCode());
            for (Face face : faces)
            {
                db.update("FaceTable", values, "PersonaId = ? AND FileId = ?", new String[] {face.peopleId, face.fileId});
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public void createTable(SQLiteDatabase appDb)
    {
        try
        {
            // The composite primary key makes each persona and file pair unique, which the
            // conflict-ignoring inserts rely on, and the foreign key declares cascades from
            // PersonaTable. An SQLException is logged and not rethrown.
            appDb.execSQL(
                    "CREATE TABLE IF NOT EXISTS FaceTable" +
                            " (PersonaId TEXT NOT NULL, " +
                            "FileId TEXT NOT NULL, " +
                            "Bounds TEXT DEFAULT NULL, " +
                            "Operation INTEGER DEFAULT 0, " +
                            "State INTEGER DEFAULT 0, " +
                            " PRIMARY KEY (PersonaId, FileId), " +
                            " FOREIGN KEY  (PersonaId) " +
                            " REFERENCES PersonaTable (PersonaId) " +
                            " ON UPDATE CASCADE " +
                            " ON DELETE CASCADE );");
        }
        catch (SQLException e)
        {
            logger.e("SQLException while creating FaceTable table", e);
        }
    }

    /**
     * Marks a face Trashed with the same update-then-insert rule as saveFace, including the
     * Pending skip when overwriteHider is false.
     */
    public void trashFace(SQLiteDatabase appDb, String personaId, String fileId, boolean overwriteHider)
    {
        try
        {
            appDb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("Operation", PersonaOperation.Trashed.getOperationCode());
            String selection;
            String[] args;
            if (overwriteHider)
            {
                values.put("State", PersonaStatus.Pending.getOperationCode());
                selection = "PersonaId = ? AND FileId = ?";
                args = new String[] {personaId, fileId};
            }
            else
            {
                selection = "PersonaId = ? AND FileId = ? AND State != ?";
                args = new String[] {personaId, fileId, String.valueOf(PersonaStatus.Pending.getOperationCode())};
            }
            int rows = appDb.update("FaceTable", values, selection, args);
            if (rows <= 0)
            {
                // The key columns are added only for the insert, since the update already matches
                // on them; an inserted row keeps the default Bounds.
                values.put("PersonaId", personaId);
                values.put("FileId", fileId);
                appDb.insertWithOnConflict("FaceTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            appDb.setTransactionSuccessful();
        }
        finally
        {
            appDb.endTransaction();
        }
    }
}
