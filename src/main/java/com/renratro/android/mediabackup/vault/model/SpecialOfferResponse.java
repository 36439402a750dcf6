/*
 * Holds an offer's URL template, credentials and status, and turns them into an Intent that opens
 * the offer in LaunchWebViewActivity. The instance-based overload first fills the {name}
 * placeholders in offerUrl from device settings and from the response's token and key. It strips
 * the "e" query parameter when there is no external reference id, then appends each short-named
 * parameter the URL does not already carry. The String-based overload refreshes the auth token
 * synchronously, builds a temporary response that uses the platform id as its API key, and
 * delegates to the first overload, so it must run off the main thread.
 */
package com.renratro.android.mediabackup.vault.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.rest.model.AuthToken;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.obfuscated.AuthorizedApiClient;

import java.io.IOException;
import java.util.Set;

public class SpecialOfferResponse {
    /**
     * The {name} placeholders are replaced literally with String.replace, wherever they occur in
     * the URL, not only inside query values.
     */
    private static final String PARAM_PLACE_HOLDER_DEVICE_ID = "{deviceId}";
    private static final String PARAM_PLACE_HOLDER_UNIQUE_ID = "{uniqueId}";
    private static final String PARAM_PLACE_HOLDER_ACCOUNT_ID = "{accountId}";
    private static final String PARAM_PLACE_HOLDER_AUTH_TOKEN = "{authToken}";
    private static final String PARAM_PLACE_HOLDER_API_KEY = "{apiKey}";
    private static final String PARAM_PLACE_HOLDER_EXTERNAL_REFERENCE_ID = "{externalReferenceId}";
    /**
     * Short query names appended when the URL lacks them; "e" is also the name stripped from the
     * query when no external reference id exists.
     */
    private static final String PARAM_DEVICE_ID = "d";
    private static final String PARAM_UNIQUE_ID = "u";
    private static final String PARAM_AUTH_TOKEN = "t";
    private static final String PARAM_ACCOUNT_ID = "a";
    private static final String PARAM_API_KEY = "k";
    private static final String PARAM_EXTERNAL_REFERENCE_ID = "e";
    private static final String PARAM_STORE_ID = "s";
    public String offerUrl;
    public String authToken;
    public String apiKey;
    /**
     * Read by isOfferReady and isOfferValid; any other value, or null, makes both return false.
     */
    public OfferStatus status;

    public static Intent getOfferLaunchIntent(@NonNull SpecialOfferResponse offerResponse, @NonNull Context context,
                                              @Nullable String storeId) {
        // Settings are read on every call and cast to String; String.replace throws
        // NullPointerException on a null replacement, so uniqueId, accountId, deviceId, authToken
        // and apiKey must all be set.
        String uniqueId = (String) DeviceSetting.DeviceUniqueId.getValue(context);
        String accountId = (String) DeviceSetting.AccountId.getValue(context);
        // Only externalRefId may be null or empty here; that case is handled by the branch below.
        String externalRefId = (String) DeviceSetting.ExternalReferenceId.getValue(context);
        String deviceId = (String) DeviceSetting.DeviceId.getValue(context);
        String offerUrl = offerResponse.offerUrl
                .replace(PARAM_PLACE_HOLDER_UNIQUE_ID, uniqueId)
                .replace(PARAM_PLACE_HOLDER_ACCOUNT_ID, accountId)
                .replace(PARAM_PLACE_HOLDER_AUTH_TOKEN, offerResponse.authToken)
                .replace(PARAM_PLACE_HOLDER_API_KEY, offerResponse.apiKey)
                .replace(PARAM_PLACE_HOLDER_DEVICE_ID, deviceId);
        // if no external ref id is available remove this param from the Url
        if (externalRefId != null && !externalRefId.isEmpty()) {
            offerUrl = offerUrl.replace(PARAM_PLACE_HOLDER_EXTERNAL_REFERENCE_ID, externalRefId);
        } else {
            // Rebuilds the query without "e", so a URL ending in "?e={externalReferenceId}&x=1"
            // becomes "?x=1" instead of keeping the unfilled placeholder; getQueryParameter keeps
            // only the first value of a repeated name.
            Uri uri = Uri.parse(offerUrl);
            Set<String> paramNames = uri.getQueryParameterNames();
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String name : paramNames) {
                if (!name.equals(PARAM_EXTERNAL_REFERENCE_ID)) {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }
            offerUrl = builder.build().toString();
        }

        // paramNames reflects the URL after substitution, so a parameter already present, even
        // with a different value, is kept as is and never added twice.
        Uri uri = Uri.parse(offerUrl);
        Uri.Builder builder = uri.buildUpon();
        Set<String> paramNames = uri.getQueryParameterNames();

        // add required query params
        if (!paramNames.contains(PARAM_UNIQUE_ID)) {
            builder.appendQueryParameter(PARAM_UNIQUE_ID, uniqueId);
        }

        if (!paramNames.contains(PARAM_ACCOUNT_ID)) {
            builder.appendQueryParameter(PARAM_ACCOUNT_ID, accountId);
        }

        // The store id "s" is added only when the caller supplies one.
        if (storeId != null && !paramNames.contains(PARAM_STORE_ID)) {
            builder.appendQueryParameter(PARAM_STORE_ID, storeId);
        }

        if (!paramNames.contains(PARAM_AUTH_TOKEN)) {
            builder.appendQueryParameter(PARAM_AUTH_TOKEN, offerResponse.authToken);
        }

        if (!paramNames.contains(PARAM_API_KEY)) {
            builder.appendQueryParameter(PARAM_API_KEY, offerResponse.apiKey);
        }

        if (!paramNames.contains(PARAM_DEVICE_ID)) {
            builder.appendQueryParameter(PARAM_DEVICE_ID, deviceId);
        }

        // Same check as the branch above, so "e" is appended only for a non-empty id; otherwise it
        // was already removed.
        if (externalRefId != null && !externalRefId.isEmpty() && !paramNames.contains(PARAM_EXTERNAL_REFERENCE_ID)) {
            builder.appendQueryParameter(PARAM_EXTERNAL_REFERENCE_ID, externalRefId);
        }

        Intent webViewIntent = new Intent(context, LaunchWebViewActivity.class);
        // Tells LaunchWebViewActivity to hide its title bar; the key must match the one that
        // activity reads.
        webViewIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar", true);
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, such as an
        // application context.
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webViewIntent.setData(builder.build());
        return webViewIntent;
    }

    public boolean isOfferReady() {
        return status == OfferStatus.OFFER_READY;
    }

    public boolean isOfferValid() {
        return status == OfferStatus.OFFER_VALID;
    }

    /**
     * Creates offer launch intent from the provided offer url.
     * NOTE: This should be called from a worker thread, since it refreshes the auth token
     * synchronously.
     *
     * @throws IOException if unable to refresh the auth token
     */
    @WorkerThread
    public static Intent getOfferLaunchIntent(@NonNull String offerUrl, @NonNull Context context,
                                              @Nullable String storeId) throws IOException {
        // The anonymous subclass routes the no-argument refreshAuthToken to the overload that
        // takes AuthorizedApiClient.sCachedToken.
        VaultApiClient apiClient = new VaultApiClient(context) {
            @Override
            public AuthToken refreshAuthToken() throws IOException {
                return super.refreshAuthToken(AuthorizedApiClient.sCachedToken);
            }
        };

        // Blocks until the refresh returns; an IOException propagates to the caller and no intent
        // is built.
        AuthToken token = apiClient.refreshAuthToken();
        SpecialOfferResponse offerResponse = new SpecialOfferResponse();
        offerResponse.offerUrl = offerUrl;
        // The platform id setting fills the {apiKey} placeholder and the "k" parameter.
        offerResponse.apiKey = (String) DeviceSetting.PlatformId.getValue(context);
        offerResponse.authToken = token.authToken;
        return getOfferLaunchIntent(offerResponse, context, storeId);
    }

    public enum OfferStatus {
        OFFER_READY, OFFER_VALID, OFFER_REDEEMED, OFFER_INVALID, OFFER_EXPIRED
    }
}
