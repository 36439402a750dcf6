/*
 * Request and response types for an event that carries an eventName, profile ids and an optional
 * opt-in flag. ResponseHandler lets its SingleObjectResponse superclass build a ResponsePayload
 * from the HTTP response. It then writes the HTTP status code into that payload, so callers see
 * the code next to errorNo, error and errorCode.
 */
package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.HttpHeader;
import com.renratro.android.obfuscated.SingleObjectResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class NukeAccount {

    public static class Payload {
        public String eventName;
        public String[] profileIds;
        /**
         * Boxed, so it can be left null, unlike a primitive boolean.
         */
        public Boolean optIn;

        @Override
        public String toString() {
            return "NukeAccount{" +
                    "eventName='" + eventName + '\'' +
                    ", optIn=" + optIn +
                    ", profileIds=" + Arrays.toString(profileIds) +
                    "'}";
        }
    }

    public static class ResponsePayload {
        public int errorNo;
        public String error;
        public String errorCode;
        public int statusCode;

        @Override
        public String toString() {
            return "NukeAccount{" +
                    ", errorNo=" + errorNo +
                    ", error='" + error + '\'' +
                    ", errorCode='" + errorCode + '\'' +
                    ", statusCode=" + statusCode +
                    "'}";
        }
    }

    public static class ResponseHandler extends SingleObjectResponse<ResponsePayload> {

        public ResponseHandler(Class<ResponsePayload> clazz) {
            super(clazz);
        }

        public ResponseHandler(Class<ResponsePayload> clazz, Gson gson) {
            super(clazz, gson);
        }

        @Override
        public ResponsePayload readResource(int responseCode, HttpHeader[] responseHeaders, @Nullable InputStream responseBody) throws IOException {
            ResponsePayload payload = super.readResource(responseCode, responseHeaders, responseBody);
            payload.statusCode = responseCode;
            return payload;
        }
    }
}
