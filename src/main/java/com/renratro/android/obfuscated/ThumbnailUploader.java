/*
 * Uploads a stream with an HTTP PUT. The constructor holds the stream, its exact length and extra
 * headers, and upload(url) opens the connection, writes the bytes and checks the status. On a
 * status outside 2xx, readError collects the error body and extract pulls its Code and Message
 * elements into the AmazonException. The connection is disconnected whether the upload succeeds or
 * throws.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.exception.AmazonException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends a stream of known length with PUT to a pre-signed object-storage URL, with the headers the
 * API handed out for it. Used for originals and thumbnails alike. A refusal becomes an
 * AmazonException carrying the status and the storage's error code and message.
 */
public class ThumbnailUploader {
    public final Context context;
    public final InputStream source;
    public final long length;
    public final List<HttpHeader> headers;

    public ThumbnailUploader(Context context, InputStream source, long length, List<HttpHeader> headers) {
        this.context = context;
        this.source = source;
        this.length = length;
        this.headers = headers;
    }

    public void upload(String url) throws IOException {
        HttpURLConnection connection = HttpConnectionFactory.openHttpConnection(new URL(url));
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // Fixed-length streaming sends the body without buffering it whole. So length must
            // equal the number of bytes the source yields, or the request fails with an
            // IOException.
            connection.setFixedLengthStreamingMode(length);
            if (headers != null) {
                for (HttpHeader header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                // The source is read to its end and left open.
                while ((count = source.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                String body = readError(connection);
                throw new AmazonException("Upload refused with HTTP " + status, status,
                        extract(body, "Code"), extract(body, "Message"));
            }
        } finally {
            connection.disconnect();
        }
    }

    public static String readError(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getErrorStream();
        // With no error stream the body is empty, so extract finds nothing and the exception's
        // code and message are both null.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static String extract(String xml, String tag) {
        // The match is non-greedy and spans lines, so the first element's text is taken: for
        // example, <Code>AccessDenied</Code> gives AccessDenied. The tag is placed into the
        // pattern unquoted.
        Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }
}
