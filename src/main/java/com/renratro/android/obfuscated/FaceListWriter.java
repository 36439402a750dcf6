/*
 * Serializes a face list to a JSON array and writes it as UTF-8 bytes, reporting the JSON content
 * type.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.model.Face;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes faces as a JSON array of {faceId, fileId}, faceId being the persona id (the shape of
 * FacePayload.Faces).
 */
public class FaceListWriter implements ContentWriter<List<Face>> {
    @Override
    public void writeTo(List<Face> faces, OutputStream out) throws IOException {
        JsonArray array = new JsonArray();
        for (Face face : faces) {
            JsonObject item = new JsonObject();
            // The persona's peopleId goes out under the faceId key.
            item.addProperty("faceId", face.peopleId);
            item.addProperty("fileId", face.fileId);
            array.add(item);
        }
        // An empty list writes an empty array; the stream is not closed here, so the caller owns
        // it.
        out.write(array.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
