/*
 * Pairs a body value with the ContentWriter that turns it into bytes, so one object gives both the
 * content type and the serialized body.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body: the content and the writer that serializes it.
 */
public class SerializedEntity<T> {
    private final T mContent;
    private final ContentWriter<T> mWriter;

    public SerializedEntity(T content, ContentWriter<T> writer) {
        mContent = content;
        mWriter = writer;
    }

    public T getContent() {
        return mContent;
    }

    public void writeTo(OutputStream out) throws IOException {
        mWriter.writeTo(mContent, out);
    }

    public String getContentType() {
        return mWriter.getContentType();
    }
}
