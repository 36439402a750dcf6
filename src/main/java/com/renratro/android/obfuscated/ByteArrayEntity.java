/*
 * Wraps a byte array as a request body that is written unchanged.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A body sent as the given bytes.
 */
public class ByteArrayEntity extends SerializedEntity<byte[]> {
    public ByteArrayEntity(byte[] bytes) {
        super(bytes, null);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Writes the whole array in one call, with no encoding or length framing.
        out.write(getContent());
    }

    @Override
    public String getContentType() {
        // The type is fixed, whatever the bytes hold.
        return "application/octet-stream";
    }
}
