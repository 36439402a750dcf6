/*
 * Manages a SQLCipher database of personas and faces, reached through a lazily created shared
 * instance. The constructor builds the persona and face table helpers for the FileDb schema and
 * opens the database through DatabaseHelper with this object as its callback. It then attaches the
 * file sync database under the alias FileDb. Read methods take the database with
 * getDatabase(false), write methods with getDatabase(true), and both delegate to the table
 * helpers.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.database.tables.PersonaOperation;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Manages the persona database, with the file database attached to it.
 */
public class PersonaDatabaseManager implements DatabaseCallback {
    public static PersonaDatabaseManager instance;
    public final Logger logger = LoggerFactory.getLogger(PersonaDatabaseManager.class);
    public final Context context;
    public final DatabaseHelper databaseHelper;
    public PersonaStore personaTable;
    public FaceDao faceTable;


    /**
     * Synchronized so that two threads cannot both see null and build two managers, each of which
     * would attach the file database.
     */
    public synchronized static PersonaDatabaseManager getInstance() {
        if (instance == null) {
            instance = new PersonaDatabaseManager();
        }

        return instance;
    }

    public PersonaDatabaseManager() {
        // The application context is looked up under the key AppContext and later passed to the
        // helper and to FileSyncDatabase.
        context = (Context) ServiceLocator.getInstance().get("AppContext");
        personaTable = new PersonaStore("FileDb");
        faceTable = new FaceDao("FileDb");

        databaseHelper = new DatabaseHelper(context, "PersonaDatabase", 1, this);

        // Runs last, after databaseHelper is assigned, because attaching opens the database
        // through it.
        attachFileDatabase();
    }

    @Override
    public void onUpgrade(
            SQLiteDatabase db,
            int oldVersion,
            int newVersion,
            Context context) {
    }

    @Override
    public void onOpen(SQLiteDatabase db, Context context) {
        // Each time the database opens, both table helpers get the chance to create their tables.
        personaTable.createTable(db);
        faceTable.createTable(db);
    }

    public final void attachFileDatabase() {
        SQLiteDatabase db = databaseHelper.getDatabase(true);

        // The key for the attached database is read from the DB_Phrase device setting and placed
        // into the ATTACH statement.
        String phrase = (String) DeviceSetting.DB_Phrase.getValue(context);

        // The logged copy of the statement shows *** in place of the key.
        logger.d("ATTACH DATABASE '" + FileSyncDatabase.getInstance(context).getDatabaseFile()
                .getAbsolutePath() + "' AS FileDb KEY '***';");
        db.execSQL("ATTACH DATABASE '" + FileSyncDatabase.getInstance(context).getDatabaseFile()
                .getAbsolutePath() + "' AS FileDb KEY '" + phrase + "';");
    }

    public synchronized void createTables() {
        // Empties the persona table and the face table on the write database.
        personaTable.deleteAll(databaseHelper.getDatabase(true));
        faceTable.clearAll(databaseHelper.getDatabase(true));
    }

    public List<Persona> findPersonas(String selection, String[] selectionArgs) {
        SQLiteDatabase readDb = databaseHelper.getDatabase(false);
        return personaTable.query(context, readDb, selection, selectionArgs, null, "DisplayName");
    }

    public List<Face> findFaces(String selection, String[] selectionArgs) {
        SQLiteDatabase readDb = databaseHelper.getDatabase(false);
        return faceTable.queryFaces(readDb, selection, selectionArgs, null, null);
    }

    public List<Persona> findPersonasByName(String fileName) {
        SQLiteDatabase readDb = databaseHelper.getDatabase(false);
        // Finds personas linked to the given file name through the face helper rather than the
        // persona helper.
        return faceTable.getPersonasForFile(context,readDb,fileName);
    }

    public DatabaseHelper getDatabaseHelper() { return databaseHelper; }

    public List<Persona> getPersonas(int offset, int limit) {
        SQLiteDatabase readDb = databaseHelper.getDatabase(false);
        // Offset and limit go straight to getTopPersonas for paging.
        return faceTable.getTopPersonas(context, readDb, offset, limit);
    }

    /**
     * Calls resetFaceStates with the given faces.
     */
    public void deleteFaces(List<Face> faces) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        faceTable.resetFaceStates(db, faces);
    }

    public void deletePersonas(String[] personas) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        personaTable.resetState(db, personas);
    }

    public void addFileToPersona(String uuid, MediaFile mediaFile) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        // Delegates to trashFace with the persona uuid, the file's id and the flag true.
        faceTable.trashFace(db, uuid, mediaFile.fileId, true);
    }

    public void addFilesToPersona(String uuid, List<MediaFile> mediaFiles) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);

        // Makes one trashFace call per file on a single write database; an empty list writes
        // nothing.
        for (MediaFile mediaFile : mediaFiles) {
            faceTable.trashFace(db, uuid, mediaFile.fileId, true);
        }
    }

    public void updateFace(Face face, boolean isUpdateSyncState, PersonaOperation personaOperation) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        faceTable.saveFace(db, face, isUpdateSyncState, personaOperation);
    }

    public void updatePersona(Persona persona) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        // Always passes true and PersonaOperation.Updated, while savePersona lets the caller
        // choose both.
        personaTable.upsert(db, persona, true, PersonaOperation.Updated);
    }

    public void savePersona(Persona persona, boolean isUpdateSyncState, PersonaOperation personaOperation) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        personaTable.upsert(db, persona, isUpdateSyncState, personaOperation);
    }
}
