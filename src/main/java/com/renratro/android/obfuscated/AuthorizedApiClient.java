/*
 * Wraps RestClient's execute so that requests carry an Authorization header and are retried once,
 * with a freshly obtained token, after a 401 or 403. There are two token schemes. One is an access
 * token whose refresh token is stored in device settings and renewed through a refresh endpoint,
 * or optionally through an SSO TokenRefresher. The other is a device AuthToken obtained by posting
 * the device id and password and cached in the static sCachedToken. Both refresh paths hold the
 * static sLock, so concurrent clients refresh one at a time. Settings such as SetupCompleted and
 * UserAuthenticated are read and updated along the way, and refresh outcomes and resets are
 * reported as analytics events.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.account.model.RenratroIdRequestType;
import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.rest.model.RenratroIdRefreshTokenRequest;
import com.renratro.android.home.rest.model.RenratroIdTokenRefresh;
import com.renratro.android.home.rest.model.AuthToken;
import com.renratro.android.home.rest.model.AuthTokenRequest;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AuthorizedApiClient extends RestClient {
    /**
     * Static, so all instances share one device AuthToken. validateAuthToken, refreshAuthToken and
     * the retry in execute all write it.
     */
    protected static AuthToken sCachedToken;
    protected final Logger mLogger = LoggerFactory.getLogger(getClass());
    /**
     * Class-wide lock that serializes both token refresh paths across all instances.
     */
    private static final Object sLock = new Object();
    /**
     * Set from a boolean resource in the constructor. The SSO refresher is consulted only when
     * this is true and the refresher was built.
     */
    protected boolean mUseRenratroIdSSO;
    private TokenRefresher mRenratroIdSSOTokenRefresh;

    /**
     * refreshRenratroIdJWTAccessToken calls requestRefresh and then rereads the stored access
     * token. It calls onRefreshed after storing a token from the refresh endpoint.
     */
    public interface TokenRefresher {
        void requestRefresh() throws IOException;
        void onRefreshed() throws IOException;
    }

    public AuthorizedApiClient(Context context) {
        super(context);
        // Assignment inside the condition: the flag is stored, and the refresher is built only
        // when the resource is true.
        if(mUseRenratroIdSSO = ResourceUtils.getBooleanResource(context, R.bool.feature_asurionid_sso)) {
            Class<?> clazz = ClassRegistry2.getInstance().getRequiredClass(ClassKeys.SSO_TOKEN_REFRESHER);
            try {
                Constructor<?>[] constructors = clazz.getConstructors();
                // Takes the first public constructor and passes the context as its only argument.
                // Any reflective or cast failure only logs a warning and leaves the refresher
                // null.
                Constructor<?> tokenRefresherConstructor = constructors[0];
                mRenratroIdSSOTokenRefresh = (TokenRefresher)tokenRefresherConstructor.newInstance(context);
            }
            catch (Exception e) {
                mLogger.warn("AcmeIdSSOToken refresh not constructed.");
            }
        }
    }

    private void addAuthorization(String host, List<HttpHeader> headers, String token) {
        // The host argument is not used; the token is sent exactly as given, with no prefix added.
        headers.add(new BasicHeader("Authorization", token));
    }

    /**
     * Picks the token scheme by whether the access-token setup is done. A 401 or 403 from the
     * first attempt forces a new token and one retry. If the retry also fails and the first status
     * was 401, the application is reset and session state cleared before the first exception is
     * rethrown.
     */
    @Override
    public <TReq, TRes> TRes execute(String method, String host, String path, List<HttpHeader> headers,
                                     TReq request, ContentWriter<TReq> requestWriter, ResponseDecoder<TRes> responseReader)
            throws IOException {

        // by default, outbound requests attempt to provide the appropriate authorization;
        // subclasses can override requiresAuthorization() to skip it.

        if (requiresAuthorization(host)) {

            // Authorization without a completed setup is an error: the else branch throws
            // IllegalStateException instead of sending the request.
            if ((boolean) DeviceSetting.SetupCompleted.getValue(mContext)) {
                if (AppUtils.isRenratroIdSetupDone(mContext)) {
                    String accessToken = refreshRenratroIdJWTAccessToken(false);
                    // Existing Authorization headers are removed first, so a caller-supplied or
                    // earlier header never sits alongside the fresh one.
                    LocalListUtils.removeByName(headers, "Authorization");
                    addAuthorization(host, headers, accessToken);
                } else {
                    // Passing the cached token lets refreshAuthToken return it unchanged while it
                    // still validates.
                    AuthToken token = refreshAuthToken(sCachedToken);
                    LocalListUtils.removeByName(headers, "Authorization");
                    addAuthorization(host, headers, token.authToken);
                }

                try {
                    return super.execute(method, host, path, headers, request, requestWriter, responseReader);
                } catch (HttpStatusException e) {

                    if (e.getStatus() == 401 || e.getStatus() == 403) {
                        if (AppUtils.isRenratroIdSetupDone(mContext)) {
                            // forceRefresh=true skips both the local validity check and the SSO
                            // refresher and goes straight to the refresh endpoint.
                            String accessToken = refreshRenratroIdJWTAccessToken(true);
                            LocalListUtils.removeByName(headers, "Authorization");
                            addAuthorization(host, headers, accessToken);
                        } else {
                            // Passing null fails validation, which forces a new token from the
                            // server; the new token also replaces the shared cache.
                            sCachedToken = refreshAuthToken(null);
                            LocalListUtils.removeByName(headers, "Authorization");
                            addAuthorization(host, headers, sCachedToken.authToken);
                        }

                        try {
                            // The single retry reuses the same header list, which now holds the
                            // new token.
                            return super.execute(method, host, path, headers, request, requestWriter, responseReader);
                        } catch (HttpStatusException e1) {
                            if (e.getStatus() == 401) {
                                DeviceUtils.resetApplication(
                                        mContext,
                                        ApplicationResetReason.Type.AccountDeleted);

                                SessionState.getInstance().reset();
                            }

                            // The first attempt's exception is rethrown, not the retry's.
                            throw e;
                        }
                    } else {
                        // Other HTTP errors propagate unchanged, with no retry.
                        throw e;
                    }
                }
            } else {
                throw new IllegalStateException("Authorization is required, but no user is setup.");
            }
        } else {
            // With no authorization required, headers pass through untouched.
            return super.execute(method, host, path, headers, request, requestWriter, responseReader);
        }
    }

    /**
     * Base headers built here: API key, carrier id and the default locale string, such as en_US.
     * Subclasses append to the returned mutable list.
     */
    public List<HttpHeader> getHeaders(Context context){
        List<HttpHeader> headers = new ArrayList<HttpHeader>();
        headers.add(new BasicHeader("ApiKey", (String)DeviceSetting.PlatformId.getValue(context)));
        headers.add(new BasicHeader("CarrierId", context.getString(R.string.alc_carrier_id)));
        headers.add(new BasicHeader("Locale", Locale.getDefault().toString()));
        return headers;
    }

    /**
     * By default every call needs a token; execute passes the request host as this argument.
     */
    public boolean requiresAuthorization(String jwtTokenValue) {
        return true;
    }

    /**
     * With forceRefresh false, the steps run in order: a stored token that still validates is
     * returned; otherwise the SSO refresher, when present, is asked and its stored result checked;
     * only then is the refresh endpoint called. The method returns the new token, or the
     * previously stored value if the response has no access token.
     */
    public String refreshRenratroIdJWTAccessToken(boolean forceRefresh) throws IOException {
        synchronized (sLock) {
            DeviceSetting tokenField = DeviceSetting.RenratroIdAccessToken;
            String token = (String)tokenField.getValue(mContext);
            if(forceRefresh) {
                // go out and get a new token.
            } else if(validateRenratroIdAccessToken(token)) {
                return token;
            } else if(mUseRenratroIdSSO && mRenratroIdSSOTokenRefresh != null) {
                // ask the SSO token refresher for an updated token
                mRenratroIdSSOTokenRefresh.requestRefresh();
                String refreshedToken = (String)tokenField.getValue(mContext);
                if(validateRenratroIdAccessToken(refreshedToken)) {
                    return refreshedToken;
                }
            }

            RenratroIdRefreshTokenRequest refreshTokenRequest = new RenratroIdRefreshTokenRequest();
            refreshTokenRequest.refreshToken = (String) DeviceSetting.RenratroIdRefreshToken.getValue(mContext);

            String apiPath = mContext.getString(R.string.api_refreshtoken);
            ContentWriter<RenratroIdRefreshTokenRequest> requestWriter = new JsonRequestBody<RenratroIdRefreshTokenRequest>(RenratroIdRefreshTokenRequest.class);
            ResponseDecoder<RenratroIdTokenRefresh> responseReader = new SingleObjectResponse<RenratroIdTokenRefresh>(RenratroIdTokenRefresh.class);
            RenratroIdTokenRefresh response = null;
            long startTime = System.currentTimeMillis();
            try {
                // Calls RestClient's execute directly, so this request skips this class's
                // Authorization handling and 401 retry and cannot recurse into this method.
                response = super.execute("POST", apiPath, null, null, refreshTokenRequest, requestWriter, responseReader);
                HashMap<String, String> valuesMap = new HashMap<>(6);
                valuesMap.put(ApiEvent.Keys.httpStatusCode.toString(), "200");
                valuesMap.put(ApiEvent.Keys.httpStatusMessage.toString(), "Success");
                valuesMap.put(ApiEvent.Keys.apiName.toString(), RenratroIdRequestType.RefreshToken.toString());
                valuesMap.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Account.toString());
                valuesMap.put(ApiEvent.Keys.accountType.toString(), ApiEvent.ApiNameValues.Renratro.toString());
                valuesMap.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - startTime));
                AnalyticsTracker2.trackApiEvent(mContext, valuesMap);
            } catch (Exception e) {
                // -1 stands for failures without an HTTP status.
                int httpStatusCode = -1;
                if (e instanceof HttpStatusException) {
                    httpStatusCode = ((HttpStatusException) e).getStatus();
                }
                String httpError = e.toString();
                if(e instanceof HttpStatusException) {
                    HttpStatusException httpEx = (HttpStatusException)e;
                    // The error body is decoded as the same response type, whose error and
                    // error_description fields describe the failure.
                    RenratroIdTokenRefresh renratroIdTokenRefresh = (RenratroIdTokenRefresh) ((HttpStatusException) e).getBody();
                    if(renratroIdTokenRefresh != null) {
                        mLogger.debug("RenratroIdTokenRefresh " + httpEx.getStatus() + renratroIdTokenRefresh.error_description + renratroIdTokenRefresh.error);
                        httpError = renratroIdTokenRefresh.error + " " + renratroIdTokenRefresh.error_description;
                        // Only a 400 whose error is invalid_grant, compared ignoring case, marks
                        // the refresh token expired and ends the session. The exception is still
                        // tracked and rethrown.
                        if (httpStatusCode == 400) {
                            if (renratroIdTokenRefresh.error != null) {
                                if (renratroIdTokenRefresh.error.equalsIgnoreCase("invalid_grant")) {
                                    DeviceSetting.RenratroIdRefreshTokenExpired.setValue(mContext, true);
                                    SessionObserver.getInstance().sessionEnded();
                                }
                            }
                        }
                    }

                }

                HashMap<String, String> valuesMap = new HashMap<String, String>(6);
                valuesMap.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(httpStatusCode));
                valuesMap.put(ApiEvent.Keys.httpStatusMessage.toString(), httpError);
                valuesMap.put(ApiEvent.Keys.apiName.toString(), RenratroIdRequestType.RefreshToken.toString());
                valuesMap.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Account.toString());
                valuesMap.put(ApiEvent.Keys.accountType.toString(), ApiEvent.ApiNameValues.Renratro.toString());
                valuesMap.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - startTime));
                AnalyticsTracker2.trackApiEvent(mContext, valuesMap);
                throw e;
            }

            if (response == null) {
                // A null decoded body is treated as unauthorized.
                throw new HttpStatusException(401);
            }

            // The access, refresh and id tokens are stored together and the expired flag is
            // cleared. If access_token is null, nothing is stored.
            if (response.access_token != null) {
                tokenField.setValue(mContext, response.access_token);
                DeviceSetting.RenratroIdRefreshToken.setValue(mContext, response.refresh_token);
                DeviceSetting.RenratroIdIdToken.setValue(mContext, response.id_token);
                DeviceSetting.RenratroIdRefreshTokenExpired.setValue(mContext, false);
                RenratroIdHelper.saveAccessToken(mContext, response.access_token);
                if (!(boolean) DeviceSetting.UserAuthenticated.getValue(mContext)) {
                    DeviceSetting.UserAuthenticated.setValue(mContext, true);
                }
                token = response.access_token;

                if(mUseRenratroIdSSO && mRenratroIdSSOTokenRefresh != null) {
                    // Notifies the SSO refresher only after the new tokens are saved.
                    mRenratroIdSSOTokenRefresh.onRefreshed();
                }
            }

            return token;
        }
    }

    /**
     * Same as refreshAuthToken(sCachedToken).
     */
    public AuthToken refreshAuthToken() throws IOException {
        return refreshAuthToken(sCachedToken);
    }

    /**
     * Returns expiredToken itself when it still validates. Otherwise it posts the device id and
     * device password with the base headers, validates the new AuthToken, caches it and marks the
     * user authenticated.
     */
    public AuthToken refreshAuthToken(AuthToken expiredToken) throws IOException {

        synchronized (sLock) {
            AuthToken token = validateAuthToken(expiredToken);
            if (token == null) {
                AuthTokenRequest request = new AuthTokenRequest();
                request.user = DeviceIdentity.getDuid(mContext);
                request.password = (String) DeviceSetting.DevicePasswordGuid.getValue(mContext);

                String apiPath = mContext.getString(R.string.api_generateauthtoken);
                List<HttpHeader> headers = getHeaders(mContext);
                ContentWriter<AuthTokenRequest> requestWriter = new JsonRequestBody<AuthTokenRequest>(AuthTokenRequest.class);
                ResponseDecoder<AuthToken> responseReader = new SingleObjectResponse<AuthToken>(AuthToken.class);

                try {
                    // Direct RestClient call, which bypasses this class's authorization wrapper.
                    token = super.execute("POST", apiPath, null, headers, request, requestWriter, responseReader);
                } catch (HttpStatusException e) {
                    AuthToken ase = (AuthToken) e.getBody();
                    // A DATA_NOT_FOUND status in the error body, compared ignoring case, logs a
                    // LoginReset event and resets the application before the exception is
                    // rethrown.
                    if (ase != null && "DATA_NOT_FOUND".equalsIgnoreCase(ase.status)) {
                        HashMap<String, String> valuesMap = new HashMap<String, String>(2);
                        valuesMap.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(e.getStatus()));
                        valuesMap.put(ApiEvent.Keys.httpStatusMessage.toString(), "DATA_NOT_FOUND");
                        AnalyticsTracker.trackEvent(mContext, AnalyticEvent.LoginReset.toString(), valuesMap);
                        DeviceUtils.resetApplication(mContext, null);
                    }
                    throw e;
                } catch (IOException e) {
                    throw e;
                }

                // A freshly issued token must pass the same checks; one already expired or bound
                // to another device or account becomes a 401.
                token = validateAuthToken(token);
                if (token == null) {
                    throw new HttpStatusException(401);
                }

                if (!(boolean) DeviceSetting.UserAuthenticated.getValue(mContext)) {
                    DeviceSetting.UserAuthenticated.setValue(mContext, true);
                }

                sCachedToken = token;
            }

            return token;
        }
    }

    /**
     * Returns null when the token is missing or expired, or when its duid, accountId or deviceId
     * differs, ignoring case, from the current value. A null field on the token skips its check. A
     * token that passes also becomes sCachedToken. Example: expirationTime 1000 with the clock at
     * 1500 returns null.
     */
    private AuthToken validateAuthToken(AuthToken token) {
        if (token == null) {
            return null;
        }

        // if it's expired then we need a new token.
        if (token.expirationTime < System.currentTimeMillis()) {
            return null;
        }

        // if token duid mismatches our current id, we need a new token.
        if (token.duid != null && !token.duid.equalsIgnoreCase(DeviceIdentity.getDuid(mContext))) {
            return null;
        }

        if (token.accountId != null && !token.accountId.equalsIgnoreCase((String)DeviceSetting.AccountId.getValue(mContext))) {
            return null;
        }

        if (token.deviceId != null && !token.deviceId.equalsIgnoreCase((String)DeviceSetting.DeviceId.getValue(mContext))) {
            return null;
        }
        sCachedToken = token;
        return token;
    }

    /**
     * Apart from the null check, validity is judged by RenratroIdHelper.hasValidAccessToken on the
     * context, not by the token's content.
     */
    private boolean validateRenratroIdAccessToken(@NonNull String token) {
        if (token != null && RenratroIdHelper.hasValidAccessToken(mContext)) {
            return true;
        }
        return false;

    }
}
