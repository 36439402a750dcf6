/*
 * Calls account endpoints through the inherited get and post helpers: a GET for a pre-signup token
 * built from device headers, and JSON POSTs for provisioning, subscription checks and account
 * updates. checkSubscription first fetches that token and gives up with null when none comes back.
 * The subscription and update calls turn the failures they catch into analytics events, written
 * through one shared parameter map, and return null or the error body instead of throwing.
 * provision lets every IOException from post reach its caller.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.account.model.SubscriptionCheckRequest;
import com.renratro.android.home.account.model.SubscriptionCheckResponse;
import com.renratro.android.home.account.model.UpdateAccountRequest;
import com.renratro.android.home.account.model.UpdateAccountResponse;
import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.rest.model.PreSignUpAuthToken;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApiAccountClient extends AuthorizedApiClient {

    public final Logger logger = LoggerFactory.getLogger(ApiAccountClient.class);
    /**
     * Shared by all calls and cleared only before the update success event, so keys from an earlier
     * failure (such as apiCategory) remain in later failure events.
     */
    public HashMap<String, String> analyticsParams = new HashMap<>(5);

    public ApiAccountClient(@NonNull Context context) {
        super(context);
    }

    /**
     * Sends a GET with three headers (the platform id setting, the carrier id string and the
     * device unique id) and returns only the authToken of the parsed reply. Every exception is
     * logged and turned into null, so callers must treat null as no token.
     */
    public final String getPreSignUpToken() {
        String url = mContext.getString(StringResources.preSignUpTokenUrl);

        SingleObjectResponse<PreSignUpAuthToken> responseParser = new SingleObjectResponse<>(PreSignUpAuthToken.class);

        try {
            List headers = new ArrayList<>(3);
            headers.add(new BasicHeader("ApiKey", (String) DeviceSetting.PlatformId.getValue(mContext)));
            headers.add(new BasicHeader("CarrierId", mContext.getString(StringResources.carrierId)));
            headers.add(new BasicHeader("uniqueId", (String) DeviceSetting.DeviceUniqueId.getValue(mContext)));
            return get(url, null, headers, responseParser).authToken;
        } catch (Exception e) {
            logger.errorWithCause("Exception while getting pre signup token ", e);
            return null;
        }
    }

    /**
     * Starts from the common getHeaders list and adds the access-token header only when a
     * non-empty token is given. An empty or null token sends the request without that header.
     * Errors from post are not caught here.
     */
    public ProvisionResponse provision(ProvisionRequest request, String endPoint, String accessToken
    ) throws IOException {

        List headers = getHeaders(mContext);

        if (!TextUtils.isEmpty(accessToken)) {
            headers.add(new BasicHeader("Renratro-AccessToken", accessToken));
        }

        String path = endPoint;
        JsonRequestBody<ProvisionRequest>
                requestFormatter = new JsonRequestBody<>(ProvisionRequest.class);
        ProvisionResponseParser
                responseHandler = new ProvisionResponseParser();

        return post(path, null, headers, request, requestFormatter, responseHandler);
    }

    /**
     * Returns the parsed response on success and null in two cases: no pre-signup token could be
     * fetched, or the POST failed for any reason. In the second case a failure event is tracked
     * first.
     */
    public SubscriptionCheckResponse checkSubscription(final SubscriptionCheckRequest request,
                                                       final String endPoint) throws IOException {
        List headers = getHeaders(mContext);

        // Set Pre Signup token as bearer token in Authorization
        String preSignUpToken = getPreSignUpToken();
        if (TextUtils.isEmpty(preSignUpToken)) {
            return null;
        }
        // The token goes in exactly as getPreSignUpToken returned it; no scheme prefix is added
        // here.
        headers.add(new BasicHeader("Authorization", preSignUpToken));

        String path = endPoint;
        JsonRequestBody<SubscriptionCheckRequest> requestFormatter
                = new JsonRequestBody<>(SubscriptionCheckRequest.class);

        SingleObjectResponse<SubscriptionCheckResponse> responseHandler
                = new SingleObjectResponse<>(SubscriptionCheckResponse.class);

        try {
            return post(path, null, headers, request, requestFormatter, responseHandler);
        } catch (Exception e) {
            logger.error("Error while making SubscriptionCheck: " + e);
    
            // Failures that carry no HTTP status, such as a plain IOException, are reported with
            // status -1.
            int statusCode = -1;
            if (e instanceof HttpStatusException) {
                HttpStatusException he = (HttpStatusException) e;
                statusCode = he.getStatus();
            }
    
            // Each put overwrites whatever an earlier call left under the same key, so the event
            // carries this failure's status and message.
            analyticsParams.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(statusCode));
            analyticsParams.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            analyticsParams.put(ApiEvent.Keys.apiName.toString(), ApiEvent.ApiNameValues.SubscriptionCheck.toString());
            analyticsParams.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Account.toString());
            analyticsParams.put(ApiEvent.Keys.accountType.toString(), ApiEvent.ApiNameValues.Renratro.toString());
    
            AnalyticsTracker2.trackEvent(mContext, AnalyticEvent.SubscriptionCheckFail, analyticsParams);
        }

        return null;
    }

    /**
     * On success the shared map is emptied and a success event goes out with no parameters. An
     * HTTP error returns the exception's body, so the caller may receive a server response
     * describing the failure. An IOException returns null. Both failure paths track an update
     * failure event first.
     */
    public UpdateAccountResponse updateAccount(final UpdateAccountRequest request, final String endPoint,
                                               final String accessToken) throws IOException {
        List headers = getHeaders(mContext);

        if (!TextUtils.isEmpty(accessToken)) {
            headers.add(new BasicHeader("Authorization", accessToken));
        }

        String path = endPoint;
        JsonRequestBody<UpdateAccountRequest> reqFormatter = new JsonRequestBody<>(UpdateAccountRequest.class);
        UpdateAccountResponseParser parser = new UpdateAccountResponseParser();
        String errorMessage;
        try {
            UpdateAccountResponse response = post(path, null, headers, request, reqFormatter, parser);
            analyticsParams.clear();
            AnalyticsTracker2.trackEvent(mContext, AnalyticEvent.UpdateAccountSuccess, analyticsParams);
            return response;
        } catch (HttpStatusException e) {
            // The message defaults to the exception's text. It is replaced by the body's status
            // value only when the body is an UpdateAccountResponse whose status is non-null.
            errorMessage = e.getMessage();
            Object body = e.getBody();
            if (body instanceof UpdateAccountResponse) {
                UpdateAccountResponse.Status status = ((UpdateAccountResponse) body).status;
                if (status != null) {
                    errorMessage = status.getValue();
                }

            }
            analyticsParams.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(e.getStatus()));

            analyticsParams.put(ApiEvent.Keys.httpStatusMessage.toString(), errorMessage);
            analyticsParams.put(ApiEvent.Keys.apiName.toString(), ApiEvent.ApiNameValues.UpdateMdn.toString());
            analyticsParams.put(ApiEvent.Keys.accountType.toString(), ApiEvent.ApiNameValues.Renratro.toString());
            AnalyticsTracker2.trackEvent(mContext, AnalyticEvent.UpdateAccountFail, analyticsParams);

            logger.error("Unable to finish update mdn api call: " + e);
            // A null body yields null here, since casting null succeeds.
            return (UpdateAccountResponse) e.getBody();
        } catch (IOException e) {
            // -1 matches the value checkSubscription uses for failures without an HTTP status.
            analyticsParams.put(ApiEvent.Keys.httpStatusCode.toString(), "-1");
            analyticsParams.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            analyticsParams.put(ApiEvent.Keys.apiName.toString(), ApiEvent.ApiNameValues.UpdateMdn.toString());
            analyticsParams.put(ApiEvent.Keys.accountType.toString(), ApiEvent.ApiNameValues.Renratro.toString());
            AnalyticsTracker2.trackEvent(mContext, AnalyticEvent.UpdateAccountFail, analyticsParams);

            logger.error("Unable to finish update mdn api call: " + e);
            return null;
        }
    }

    /**
     * Returns false for every URL; the methods above set their own token or Authorization headers
     * instead.
     */
    @Override
    public boolean requiresAuthorization(String requestUrl) {
        return false;
    }
}
