/*
 * Sends API requests through IterableRequestTask after stamping each JSON body with a createdAt
 * field in whole seconds. sendRequest builds a POST that carries result and failure callbacks.
 * sendRequestWithProgress builds a GET with a single response callback. init does nothing, so no
 * setup call is needed first.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iterable.iterableapi.IterableApiRequest;
import com.iterable.iterableapi.IterableRequestTask;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineRequestProcessor implements RequestCallbacks {
    @Override
    public void init(Context context) {
    }

    @Override
    public void sendRequest(@Nullable String apiKey, @NonNull String path, @NonNull JSONObject requestBody, String resultField, @Nullable JsonResultCallback resultCallback, @Nullable FailureCallback failCallback) {
        // The body is changed in place and the same object is returned, so the caller's JSONObject
        // gains createdAt as well.
        requestBody = addCreatedAt(requestBody);
        IterableApiRequest apiRequest = new IterableApiRequest(apiKey, path, requestBody, "POST", resultField, resultCallback, failCallback);
        new IterableRequestTask().execute(new IterableApiRequest[]{apiRequest});
    }

    @Override
    public void sendRequestWithProgress(@Nullable String apiKey, @NonNull String path, @NonNull JSONObject requestBody, String resultField, @Nullable ResponseCallback resultCallback) {
        requestBody = addCreatedAt(requestBody);
        IterableApiRequest apiRequest = new IterableApiRequest(apiKey, path, requestBody, "GET", resultField, resultCallback);
        new IterableRequestTask().execute(new IterableApiRequest[]{apiRequest});
    }

    public JSONObject addCreatedAt(JSONObject json) {
        try {
            // Integer division drops the milliseconds, so 12345999 ms becomes 12345.
            long unix_timestamp = new Date().getTime() / 1000;
            json.put("createdAt", unix_timestamp);
        } catch (JSONException e) {
            // This only logs the failure; the body is still returned and sent without createdAt.
            IterableLogger.logError("OnlineRequestProcessor", "Could not add createdAt timestamp to json object");
        }
        return json;
    }
}
