package com.renratro.android.obfuscated;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the content as UTF-8 JSON with Gson (a plain Gson unless one is given).
 */
public class JsonRequestBody<T> implements ContentWriter<T> {
    private final Class<T> mClass;
    private final Gson mGson;

    public JsonRequestBody(Class<T> clazz) {
        this(clazz, new Gson());
    }

    public JsonRequestBody(Class<T> clazz, Gson gson) {
        mClass = clazz;
        mGson = gson;
    }

    @Override
    public void writeTo(T content, OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        mGson.toJson(content, mClass, writer);
        // flushed, not closed: the caller owns the stream
        writer.flush();
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
