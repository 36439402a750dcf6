/*
 * send picks the endpoint from the request type, serialises the request object as JSON by its
 * runtime class, and posts it through the inherited post call. CallResponseReader turns the answer
 * into a call response whose status is mapped to a known type or kept as an unhandled value.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.account.model.RenratroIdRequestType;
import com.renratro.android.home.rest.HttpStatusException;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * One-time-code calls of the identity service: SendOTP opens a transaction, VerifyOTP checks the
 * code and returns the tokens. No authorization is needed. An error status whose body parses is
 * returned like a success (its code says what went wrong, e.g. "invalid" with attemptsRemaining);
 * one without a readable body throws HttpStatusException.
 */
public class IdApiClient extends AuthorizedApiClient {

    public IdApiClient(Context context) {
        super(context);
    }

    @Override
    public boolean requiresAuthorization(String host) {
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T> RenratroIdCallResponse send(T request, RenratroIdRequestType type) throws IOException {
        // VerifyOTP gets the verify URL; every other type, not only SendOTP, gets the send URL.
        int urlId = type == RenratroIdRequestType.VerifyOTP ? R.string.api_renratroid_verify_otp : R.string.api_renratroid_send_otp;
        // The serialiser is built from getClass, so a null request throws NullPointerException.
        // The cast is unchecked because getClass returns Class<? extends T>.
        return post(mContext.getString(urlId), null, getHeaders(mContext), request,
                new JsonRequestBody<>((Class<T>) request.getClass()), new CallResponseReader());
    }

    /**
     * Does the same as send.
     */
    public <T> RenratroIdCallResponse call(T request, RenratroIdRequestType type) throws IOException {
        return send(request, type);
    }

    private static class CallResponseReader implements ResponseDecoder<RenratroIdCallResponse> {
        @Override
        public RenratroIdCallResponse readResource(int statusCode, HttpHeader[] headers, InputStream content) {
            // Matches the JSON string against each Status.Type value in declaration order. For
            // example, with HTTP status 400 and a string that no type has, the result is
            // Unhandled(400, that string), so unknown codes still parse.
            JsonDeserializer<RenratroIdCallResponse.Status> statusParser = (json, typeOfT, context) -> {
                String value = json.getAsString();
                for (RenratroIdCallResponse.Status.Type type : RenratroIdCallResponse.Status.Type.values()) {
                    if (type.getValue().equals(value)) {
                        return type;
                    }
                }
                return new RenratroIdCallResponse.Status.Unhandled(statusCode, value);
            };
            // A new Gson with the status adapter is built for each response and reads the body as
            // UTF-8; an empty body gives null.
            return new GsonBuilder().registerTypeAdapter(RenratroIdCallResponse.Status.class, statusParser).create()
                    .fromJson(new InputStreamReader(content, StandardCharsets.UTF_8), RenratroIdCallResponse.class);
        }

        @Override
        public RenratroIdCallResponse handleError(int statusCode, HttpHeader[] headers, InputStream content) throws IOException {
            RenratroIdCallResponse body = null;
            // content is null when the connection has no error stream; in that case only the
            // status is reported.
            if (content != null) {
                try {
                    body = readResource(statusCode, headers, content);
                } catch (JsonParseException e) {
                    // not JSON: handled below
                }
            }
            // A missing body, unparseable JSON and an empty body all reach this check and end in
            // the same exception.
            if (body == null) {
                throw new HttpStatusException(statusCode);
            }
            return body;
        }
    }
}
