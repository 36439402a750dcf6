/*
 * Extends the authorized client with account-aware headers and three calls: a device
 * identification POST, a reporting-events POST, and a private fetch of a short-lived pre-signup
 * token. The UserAuthenticated device setting drives it. When true, getHeaders appends an
 * AccountId header and requiresAuthorization lets the base execute attach a token. When false,
 * reporting requests carry the pre-signup token instead. That token lives in a static field, so
 * one fetched token serves every instance until it nears expiry, and failures of the two public
 * calls are recorded as maps of status, message and elapsed time.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.common.event.models.EventsModel;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.rest.model.PreSignUpAuthToken;
import com.renratro.android.home.rest.model.UniqueIdResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApiClient extends AuthorizedApiClient {
	public final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Shared by every ApiClient instance. fetchPreSignUpToken writes it and reuses it while more
	 * than 5000 ms remain before its expiration.
	 */
	public static PreSignUpAuthToken preSignUpToken;

	/**
	 * Instantiates a new api client.
	 * 
	 * @param context
	 *            the context
	 */
	public ApiClient(Context context) {
		super(context);
	}

	@Override
	public List<HttpHeader> getHeaders(Context context){
		List<HttpHeader> headers = super.getHeaders(context);
		// Read from mContext rather than the context argument, so the flag always comes from the
		// client's own context.
		boolean boolVal = (Boolean) DeviceSetting.UserAuthenticated.getValue(mContext);
		
		if(boolVal){
			// Added only once the device is authenticated; the account id is read from the passed
			// context.
			headers.add(new BasicHeader("AccountId", (String) DeviceSetting.AccountId.getValue(context)));
		}
		
		return headers;
	}

	@Override
	public boolean requiresAuthorization(String jwtTokenValue) {
    // The host value that execute passes in is ignored. Authorization follows only the
    // authenticated flag, so unauthenticated calls get no Authorization header from the base
    // class.
    return (boolean) DeviceSetting.UserAuthenticated.getValue(mContext);
	}

	private String fetchPreSignUpToken() {

		// see if we have already something cached and whether its not expired
		if (preSignUpToken != null && preSignUpToken.expiration - 5000 > System.currentTimeMillis()) {
			// The 5000 is a margin in the units of System.currentTimeMillis. A token expiring at
			// 100000 is reused only while the clock reads below 95000.
			return preSignUpToken.authToken;
		}

		String apiPath = mContext.getString(R.string.c2dm_presignupfetchpath);
		ResponseDecoder<PreSignUpAuthToken> responseDecoder = new SingleObjectResponse<>(PreSignUpAuthToken.class);

		try {
			// Built by hand rather than with getHeaders, so this request sends the device unique
			// id and no Locale or AccountId header.
			List<HttpHeader> headers = new ArrayList<>(3);
			headers.add(new BasicHeader("ApiKey", (String) DeviceSetting.PlatformId.getValue(mContext)));
			headers.add(new BasicHeader("CarrierId", mContext.getString(R.string.alc_carrier_id)));
			headers.add(new BasicHeader("uniqueId", (String) DeviceSetting.DeviceUniqueId.getValue(mContext)));

			// The result overwrites the static cache. Any exception thrown here is logged and the
			// method falls through to return null, so callers can receive a null token.
			preSignUpToken = get(apiPath, null, headers, responseDecoder);
			return preSignUpToken.authToken;
		} catch (Exception e) {
			logger.error("Exception while getting pre signup token ", e);
		}
		return null;
	}

	/**
	 * Identifies this device.
	 * 
	 * @return the uniqueIdResponse; on failure its responseProperties hold the error details
	 */
	public UniqueIdResponse identifyDevice() {
		// Created up front so that a failed call still returns a non-null object whose
		// responseProperties carry the failure details.
		UniqueIdResponse uniqueIdResponse = new UniqueIdResponse();
		String apiPath = mContext.getString(R.string.identify_device_path);
		ContentWriter<String> requestEncoder = new JsonStringWriter();
		ResponseDecoder<UniqueIdResponse> responseDecoder = new SingleObjectResponse<>(UniqueIdResponse.class);
		JsonObject body = new JsonObject();
		body.addProperty("DeviceOsType", "Android");
		body.addProperty("DeviceModel", Build.MODEL);
		body.addProperty("DeviceManufacturer", Build.MANUFACTURER);
		body.addProperty("OsVersion", Build.VERSION.RELEASE);

		String bodyString = body.toString();
        long start = System.currentTimeMillis();
		try {
			// Uses getHeaders, so AccountId is sent only when the user is authenticated. The body
			// is the JSON string of OS type, model, manufacturer and OS release.
			uniqueIdResponse = post(apiPath, null, getHeaders(mContext), bodyString, requestEncoder, responseDecoder);
		} catch (Exception e) {
            HashMap<String, String> valuesMap = new HashMap<>(6);
            valuesMap.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Growth.toString());
            valuesMap.put(ApiEvent.Keys.apiName.toString(), ApiEvent.ApiNameValues.IdentifyMe.toString());
            // -1 marks failures that carry no HTTP status, such as network errors; an
            // HttpStatusException supplies its real status.
            int httpStatusCode = -1;
            if (e instanceof HttpStatusException) {
                httpStatusCode = ((HttpStatusException) e).getStatus();
            }
            valuesMap.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(httpStatusCode));
            valuesMap.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            valuesMap.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - start));
            // Unlike sendReportingEvents, this method does not pass the map to the analytics
            // tracker; it only attaches it to the returned response.
            uniqueIdResponse.responseProperties = valuesMap;
			logger.error("Exception while getting uniqueId ", e);
		}
		return uniqueIdResponse;
	}

	/**
	 * Returns the result of the post. A 401 marks the device unauthenticated and retries once with
	 * a pre-signup token. Any other failure is tracked as an analytics API event and rethrown.
	 */
	public boolean sendReportingEvents(@NonNull EventsModel events) throws IOException {

		String apiEndpoint = mContext.getString(R.string.api_reporting);

		List<HttpHeader> headers = getHeaders(mContext);

    boolean userAuthenticated = (Boolean) DeviceSetting.UserAuthenticated.getValue(mContext);

    if(!userAuthenticated) {
			// requiresAuthorization is false on this path, so the base execute adds no token and
			// this pre-signup header is the request's only Authorization value.
			HttpHeader authHeader = new BasicHeader("Authorization", fetchPreSignUpToken());
			headers.add(authHeader);
		}

        HashMap<String, String> valuesMap = new HashMap<>(6);
        valuesMap.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Analytics.toString());
        valuesMap.put(ApiEvent.Keys.apiName.toString(), ApiEvent.ApiNameValues.Reporting.toString());
        long start = System.currentTimeMillis();
		ContentWriter<EventsModel> jsonWriter = new JsonRequestBody<>(EventsModel.class);

		try {
      // a 400 response still counts as handled and yields true
			return post(apiEndpoint, null, headers, events, jsonWriter, new ResponseErrorHandler<Boolean>() {
				@Override
				public Boolean handleError(int statusCode, HttpHeader[] invalidHeaders, InputStream responseContent) {
					return statusCode == 400;
				}
			});
		} catch (HttpStatusException ex) {
			logger.warn("Exception while sending reporting events ", ex.getStatus());
			if (ex.getStatus() == 401) // unauthorized
			{
				logger.warn("Exception while sending reporting events 401");
				HttpHeader authHeader = new BasicHeader("Authorization", fetchPreSignUpToken());
				headers.add(authHeader);
        // Clearing the flag before the retry makes requiresAuthorization return false, so the
        // retried post skips the base class's token handling. An exception from this retry leaves
        // the method directly, with no analytics event.
        DeviceSetting.UserAuthenticated.setValue(mContext, false);
				return post(apiEndpoint, null, headers, events, jsonWriter, new ResponseErrorHandler<Boolean>() {
					@Override
					public Boolean handleError(int statusCode, HttpHeader[] invalidHeaders, InputStream responseContent) {
						return statusCode == 400;
					}
				});

			}
			// Non-401 statuses are tracked here and rethrown. The rethrow leaves the method rather
			// than reaching the next catch clause.
			valuesMap.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(ex.getStatus()));
			valuesMap.put(ApiEvent.Keys.httpStatusMessage.toString(), ex.toString());
			valuesMap.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - start));
			AnalyticsTracker2.trackApiEvent(mContext, valuesMap);
			throw ex;
		} catch (Exception e) {
			// Other failures, such as I/O errors, are tracked the same way and rethrown unchanged.
			int httpStatusCode = -1;
			if (e instanceof HttpStatusException) {
				httpStatusCode = ((HttpStatusException) e).getStatus();
			}
			valuesMap.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(httpStatusCode));
			valuesMap.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
			valuesMap.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - start));
			AnalyticsTracker2.trackApiEvent(mContext, valuesMap);
			throw e;
		}
	}
}
