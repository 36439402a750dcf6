package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Callbacks used to send service requests.
 *
 */
public interface RequestCallbacks {
    /**
     * Sends the given request to the service.
     *
     * @param get
     * @param url
     * @param jsonPayload
     * @param rest
     * @param resultCallback
     * @param completionCallback
     */
    void sendRequest(@Nullable String get,
                     @NonNull String url,
                     @NonNull JSONObject jsonPayload,
                     String rest,
                     @Nullable JsonResultCallback resultCallback,
                     @Nullable FailureCallback completionCallback);

    /**
     * Like sendRequest, but results are reported through one ResponseCallback instead of separate
     * result and failure callbacks. The url and payload must not be null, while the first argument
     * and the callback may be.
     */
    void sendRequestWithProgress(@Nullable String get,
                                 @NonNull String url,
                                 @NonNull JSONObject jsonPayload,
                                 String rest,
                                 @Nullable ResponseCallback resultCallback);

    /**
     * Performs any initialization needed.
     *
     * @param context {@link android.content.Context} of a calling application
     */
    void init(Context context);
}
