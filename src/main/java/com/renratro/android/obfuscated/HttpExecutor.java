package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.http.ServerUnavailableException;
import com.renratro.android.lib.common.http.BasicHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs one request over HttpURLConnection (opened by HttpConnectionFactory) and hands the answer
 * to the decoder: readResource for a 2xx status, handleError for any other (a 503 with Retry-After
 * goes to ServerUnavailableRetryScheduler first and throws ServerUnavailableException).
 */
public class HttpExecutor {

    /**
     * @param useCaches passed to HttpURLConnection.setUseCaches
     */
    public <T> T execute(HttpRequest request, ResponseDecoder<T> decoder, boolean useCaches) throws IOException {
        HttpURLConnection connection = HttpConnectionFactory.openHttpConnection(new URL(request.getUrl()));
        try {
            try {
                connection.setRequestMethod(request.getMethod());
            } catch (ProtocolException e) {
                // HttpURLConnection implementations without PATCH send it as an overridden POST
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", request.getMethod());
            }
            connection.setUseCaches(useCaches);
            for (HttpHeader header : request.getHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }

            SerializedEntity<?> entity = request instanceof EntityRequest ? ((EntityRequest) request).getEntity() : null;
            if (entity != null) {
                if (entity.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", entity.getContentType());
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
            }

            int status = connection.getResponseCode();
            HttpHeader[] headers = readHeaders(connection);
            if (status >= 200 && status < 300) {
                try (InputStream in = connection.getInputStream()) {
                    return decoder.readResource(status, headers, in);
                }
            }
            // A 503 that says when to come back pauses the app's server calls until then.
            ServerUnavailableException unavailable = ServerUnavailableRetryScheduler.parseServerUnavailable(status, headers);
            if (unavailable != null) {
                ServerUnavailableRetryScheduler.handleServerUnavailable(
                        (Context) ServiceLocator.getInstance().get("AppContext"), unavailable);
                throw unavailable;
            }
            InputStream error = connection.getErrorStream();
            try {
                return decoder.handleError(status, headers, error);
            } finally {
                if (error != null) {
                    error.close();
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private static HttpHeader[] readHeaders(HttpURLConnection connection) {
        List<HttpHeader> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // the status line is listed under a null name
            if (field.getKey() == null) {
                continue;
            }
            for (String value : field.getValue()) {
                headers.add(new BasicHeader(field.getKey(), value));
            }
        }
        return headers.toArray(new HttpHeader[0]);
    }
}
