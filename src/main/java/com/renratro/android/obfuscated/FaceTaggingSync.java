/*
 * Drives the vault API client and the persona database manager to sync face-tagging data:
 * fetchFaceData pulls pages of personas and then faces into the database and broadcasts when done,
 * sendChanges uploads pending rows and then deletes them locally, and the two privacy methods post
 * the flag and record that it was sent. Each method builds its own client, and an IOException from
 * any call ends that method early.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.mediabackup.vault.database.tables.PersonaOperation;
import com.renratro.android.mediabackup.vault.database.tables.PersonaStatus;
import com.renratro.android.mediabackup.vault.http.FacePayload;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.io.IOException;
import java.util.List;

/**
 * Keeps the local persona and face tables in step with the face-tagging service: downloads the
 * account's personas and faces, uploads local edits, and reports the user's privacy choice.
 */
public final class FaceTaggingSync {

    /**
     * Pages through all personas, then all faces, storing them without overwriting rows that have
     * local edits pending.
     */
    public static void fetchFaceData(Context context) throws IOException {
        VaultApiClient client = new VaultApiClient(context);
        PersonaDatabaseManager database = PersonaDatabaseManager.getInstance();

        // Page ids count up from 0 by post-increment; the first request carries no nextPage token
        // and each later one the token from the previous response, so the calls go (0, null), (1,
        // token1), (2, token2) and so on.
        long pageId = 0;
        FacePayload.NextPage nextPage = null;
        do {
            FacePayload.GetAllPersona.Response response = client.getAllPerson(pageId++, nextPage);
            // A null response ends paging just as a missing nextPage token does.
            if (response == null) {
                break;
            }
            if (response.faces != null) {
                for (FacePayload.Personas persona : response.faces) {
                    database.savePersona(persona.toPersona(), false, PersonaOperation.None);
                }
            }
            nextPage = response.nextPage;
        } while (nextPage != null);

        // Faces page from a fresh counter and token, and only after every persona page has been
        // stored.
        pageId = 0;
        nextPage = null;
        do {
            FacePayload.GetAllFaces.Response response = client.getAllFaces(pageId++, nextPage);
            if (response == null) {
                break;
            }
            if (response.files != null) {
                for (FacePayload.Faces face : response.files) {
                    database.updateFace(face.toFace(), false, PersonaOperation.None);
                }
            }
            nextPage = response.nextPage;
        } while (nextPage != null);

        // The done broadcast goes out only after both loops finish; an IOException from any page
        // request skips it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.renratro.android.home.intent.sync.action.PrefetchFaceTagDone"));
    }

    /**
     * Sends personas edited locally and faces the user removed, then marks them synced.
     */
    public static void sendChanges(Context context) throws IOException {
        VaultApiClient client = new VaultApiClient(context);
        PersonaDatabaseManager database = PersonaDatabaseManager.getInstance();
        // The status code is turned into a string because it fills a ? placeholder in the
        // selections below.
        String pending = String.valueOf(PersonaStatus.Pending.getOperationCode());

        List<Persona> personas = database.findPersonas("State = ?", new String[] {pending});
        if (!personas.isEmpty()) {
            // Rows are deleted locally only after the upload returns; if it throws, they stay
            // pending and the next call picks them up again.
            client.updatePersons(personas);
            String[] ids = new String[personas.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = personas.get(i).peopleId;
            }
            database.deletePersonas(ids);
        }

        // Only pending faces whose operation is Trashed are sent for removal; other pending faces
        // stay in the table.
        List<Face> faces = database.findFaces("State = ? AND Operation = ?",
                new String[] {pending, String.valueOf(PersonaOperation.Trashed.getOperationCode())});
        if (!faces.isEmpty()) {
            client.removeFaces(faces);
            database.deleteFaces(faces);
        }
    }

    public static void syncPrivacyEnabled(Context context) throws IOException {
        new VaultApiClient(context).postPrivacyFlag(true);
        // The sent flag is set only after the post succeeds, and both privacy methods set it to
        // true, so it records that a choice was sent, not which one.
        UISetting.FaceTaggingPrivacySent.setValue(context, true);
    }

    public static void syncPrivacyDisabled(Context context) throws IOException {
        new VaultApiClient(context).postPrivacyFlag(false);
        UISetting.FaceTaggingPrivacySent.setValue(context, true);
    }
}
