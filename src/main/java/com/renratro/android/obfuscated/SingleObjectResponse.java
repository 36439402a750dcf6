package com.renratro.android.obfuscated;

import com.renratro.android.home.rest.HttpStatusException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Reads the UTF-8 JSON body into one object with Gson. An empty or missing body gives null. An
 * error status throws HttpStatusException carrying the error body parsed the same way (null when
 * it does not parse).
 */
public class SingleObjectResponse<T> implements ResponseDecoder<T> {
    private final Type mType;
    private final Gson mGson;

    public SingleObjectResponse(Class<T> clazz) {
        this(clazz, new Gson());
    }

    public SingleObjectResponse(Class<T> clazz, Gson gson) {
        this((Type) clazz, gson);
    }

    protected SingleObjectResponse(Type type, Gson gson) {
        mType = type;
        mGson = gson;
    }

    @Override
    public T readResource(int statusCode, HttpHeader[] headers, InputStream content) throws IOException {
        if (content == null) {
            return null;
        }
        return mGson.fromJson(new InputStreamReader(content, StandardCharsets.UTF_8), mType);
    }

    @Override
    public T handleError(int statusCode, HttpHeader[] headers, InputStream content) throws IOException {
        T body = null;
        try {
            body = readResource(statusCode, headers, content);
        } catch (JsonParseException e) {
            // not JSON: the exception carries no body
        }
        throw new HttpStatusException(statusCode, body);
    }
}
