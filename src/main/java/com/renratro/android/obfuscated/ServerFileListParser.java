/*
 * Streams a JSON object from the response body and turns each element of its fileTransferDTOList
 * array into a MediaFile with Gson, skipping every other top-level field. Gson reads only @Expose
 * fields and builds HttpHeader values from objects holding header and val strings. After each file
 * is read, the sizes of its parts are filled in from fileSize and chunkSize. The files are
 * returned in array order.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.file.model.Part;
import com.renratro.android.lib.common.http.BasicHeader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the list of {@link MediaFile}s from the "fileTransferDTOList" array of the server's JSON response.
 */
public class ServerFileListParser extends EmptyResponse<List<MediaFile>> {

    public final boolean cancelRequested;

    public ServerFileListParser(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }

    @Override
    public List<MediaFile> readResource(int statusCode, HttpHeader[] headers, InputStream in) throws IOException {
        // Reading element by element parses one MediaFile at a time instead of loading the whole
        // body into a tree.
        JsonReader jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));

        JsonDeserializer<HttpHeader> headerParser = new JsonDeserializer<HttpHeader>() {
            @Override
            public HttpHeader deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                // A missing header or val key makes get return null, so getAsString then throws a
                // NullPointerException.
                JsonObject jsonObject = (JsonObject) json;
                String header = jsonObject.get("header").getAsString();
                String val = jsonObject.get("val").getAsString();
                return new BasicHeader(header, val);
            }
        };

        Gson gson = new GsonBuilder().registerTypeAdapter(HttpHeader.class, headerParser).excludeFieldsWithoutExposeAnnotation()
                .create();
        List<MediaFile> files = new ArrayList<>();

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();

            if (name.equals("fileTransferDTOList")) {
                jsonReader.beginArray();

                while (jsonReader.hasNext()) {
                    // cancelRequested is fixed at construction, so either every element is
                    // preceded by a SyncState cancellation check or none is.
                    if (cancelRequested) {
                        SyncState.getInstance().checkCancelled("Cancel while reading server response");
                    }

                    MediaFile mediaFile = gson.fromJson(jsonReader, MediaFile.class);

                    List<Part> parts = mediaFile.parts;

                    if (parts != null && !parts.isEmpty()) {
                        int totalParts = mediaFile.parts.size();

                        // every part is one chunk long, the last one holds the rest of the file
                        for (int i = 0; i < totalParts; i++) {
                            if (i == totalParts - 1) {
                                mediaFile.parts.get(i).partSize = mediaFile.fileSize - mediaFile.chunkSize * i;
                            } else {
                                mediaFile.parts.get(i).partSize = mediaFile.chunkSize;
                            }
                        }
                    }

                    files.add(mediaFile);
                }

                jsonReader.endArray();
            } else {
                // Unknown fields are skipped whole, so their nesting and position among the other
                // keys do not matter.
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();

        return files;
    }
}
