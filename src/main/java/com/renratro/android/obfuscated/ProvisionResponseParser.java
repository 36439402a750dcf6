package com.renratro.android.obfuscated;

import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.rest.HttpStatusException;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a ProvisionResponse. A status string no Type knows becomes Unhandled with the HTTP status.
 * An error status throws HttpStatusException carrying the parsed body (null when it does not
 * parse).
 */
public class ProvisionResponseParser implements ResponseDecoder<ProvisionResponse> {

    @Override
    public ProvisionResponse readResource(int statusCode, HttpHeader[] headers, InputStream content) throws IOException {
        JsonDeserializer<ProvisionResponse.Status> statusParser = (json, typeOfT, context) -> {
            String value = json.getAsString();
            for (ProvisionResponse.Status.Type type : ProvisionResponse.Status.Type.values()) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return new ProvisionResponse.Status.Unhandled(statusCode, value);
        };
        return new GsonBuilder().registerTypeAdapter(ProvisionResponse.Status.class, statusParser).create()
                .fromJson(new InputStreamReader(content, StandardCharsets.UTF_8), ProvisionResponse.class);
    }

    @Override
    public ProvisionResponse handleError(int statusCode, HttpHeader[] headers, InputStream content) throws IOException {
        ProvisionResponse body = null;
        if (content != null) {
            try {
                body = readResource(statusCode, headers, content);
            } catch (JsonParseException e) {
                // not JSON: the exception carries no body
            }
        }
        throw new HttpStatusException(statusCode, body);
    }
}
