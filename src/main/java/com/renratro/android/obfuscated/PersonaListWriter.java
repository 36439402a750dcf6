/*
 * Serializes a persona list as one UTF-8 JSON array. Each persona's peopleId, displayName and
 * coverPhotoId are written under faceId, name and coverFileId. getContentType names the stream
 * application/json for whoever sends it.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.model.Persona;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes personas as a JSON array of {faceId, name, coverFileId} (the shape of
 * FacePayload.Personas).
 */
public class PersonaListWriter implements ContentWriter<List<Persona>> {
    @Override
    public void writeTo(List<Persona> personas, OutputStream out) throws IOException {
        // The whole array is built in memory and written in one call; an empty list writes [] and
        // out is not closed here.
        JsonArray array = new JsonArray();
        for (Persona persona : personas) {
            JsonObject item = new JsonObject();
            item.addProperty("faceId", persona.peopleId);
            item.addProperty("name", persona.displayName);
            item.addProperty("coverFileId", persona.coverPhotoId);
            array.add(item);
        }
        out.write(array.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
