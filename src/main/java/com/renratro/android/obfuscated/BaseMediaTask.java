package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.exception.AmazonException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the tasks that move media bytes to and from pre-signed object-storage URLs.
 */
public abstract class BaseMediaTask {

    /**
     * Turns an error response of the object storage into an AmazonException carrying the status
     * and the storage's own error code and message.
     */
    public void handleErrorResponse(InputStream response, int statusCode) throws IOException {
        String body = "";
        if (response != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = response.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
        throw new AmazonException("Object storage request failed with HTTP " + statusCode, statusCode,
                ThumbnailUploader.extract(body, "Code"), ThumbnailUploader.extract(body, "Message"));
    }
}
