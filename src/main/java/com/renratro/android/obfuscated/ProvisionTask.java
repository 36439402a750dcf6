/*
 * Sends an account provisioning request on a background thread and, when it succeeds, writes the
 * returned account identifiers into device settings. doInBackground builds the request from the
 * inside out: application details, then device, then the request. It passes the request to
 * ApiAccountClient with a progress message and the verification code, and records each failure as
 * a FailLogin analytics event. onPostExecute branches on whether a non-error response carries both
 * an email and a phone number, or an email only. The context is held weakly, so both phases return
 * early once it has been cleared.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

/**
 * Task used for provisioning an account. Upon successful completion of the task it updates the
 * device settings.
 *
 * The calling code must be running on the UI thread in order to initialize the <code>AsyncTask</code> properly.
 */
public class ProvisionTask extends AsyncTask<Void, Void, ProvisionResponse> {
    public final static Logger log = LoggerFactory.getLogger(ProvisionTask.class);
    /**
     * Both doInBackground and onPostExecute do nothing when this reference has been cleared.
     */
    public final WeakReference<Context> contextRef;
    public final Credentials2 credentials;
    /**
     * Chooses the progress message, how the duid is derived, and how the NewUser setting is
     * decided after success.
     */
    public final ProvisionRequestType requestType;
    /**
     * Filled only in doInBackground's catch blocks with the same four ApiEvent keys, then sent
     * with the FailLogin event.
     */
    public HashMap<String, String> analyticsParams = new HashMap<>(4);

    /**
     * Struct for holding provisioning credentials.
     */
    public final static class Credentials2 {
        /**
         * Phone number.
         */
        public String mdn;

        /**
         * Id used to derive the device unique id for requests other than provisioning.
         */
        public String deviceGuid;
        /**
         * Verification code passed along with the request.
         */
        public String verificationCode;
    }

    /**
     * Initializes a provisioning request.
     * @param context Context on which the UI thread is running.
     * @param credentials Credentials used for provisioning.
     * @param requestType Type of request being made to the server.
     */
    public ProvisionTask(final Context context, Credentials2 credentials,
                         ProvisionRequestType requestType) {
        this.contextRef = new WeakReference<>(context);
        this.credentials = credentials;
        this.requestType = requestType;
    }

    /**
     * App version comes from DeviceUtils, app type from a string resource, and the OS type is a
     * fixed literal.
     */
    public final ProvisionRequest.Device.ApplicationDetails buildApplicationDetails(Context context) {
        ProvisionRequest.Device.ApplicationDetails details =
                new ProvisionRequest.Device.ApplicationDetails();
        details.appVersion = DeviceUtils.getAppVersion(context);
        details.appType = context.getString(StringResources.appType);
        details.deviceOsType = "Android";
        return details;
    }

    public final ProvisionRequest.Device buildDevice(
            Context context, ProvisionRequest.Device.ApplicationDetails applicationDetails) {
        ProvisionRequest.Device device = new ProvisionRequest.Device();
        device.hardwareId = DeviceIdentity.getHardwareId(context);
        // A Provision request uses the hardware id as its duid. Other types derive it from
        // deviceGuid when one is present, and otherwise send an empty string.
        if (requestType == ProvisionRequestType.Provision) {
            device.duid = DeviceIdentity.getHardwareId(context);
        } else if (credentials != null && !TextUtils.isEmpty(credentials.deviceGuid)) {
            device.duid = DeviceIdentity.getDuid(context, credentials.deviceGuid);
        } else {
            device.duid = "";
        }
        device.simCarrier = DeviceIdentity.getSimCarrier(context);
        // For a manufacturer "M" and model "X1", this gives "M X1".
        device.displayName = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        device.applicationDetails = applicationDetails;
        return device;
    }

    public final ProvisionRequest buildRequest(Context context, ProvisionRequest.Device device) {
        ProvisionRequest request = new ProvisionRequest();
        // An empty phone number is normalized to null, so the check below only needs to test for
        // null.
        request.mdn = (!TextUtils.isEmpty(credentials.mdn) ? credentials.mdn : null);
        request.devices = new ProvisionRequest.Device[] { device };
        // Seeds DeviceUniqueId only when it is unset and a phone number is known. The value is
        // "+1" plus the number, formatted by PhoneNumberFormatter, then joined to the package name
        // with an underscore.
        if (DeviceSetting.DeviceUniqueId.getValue(context) == null && request.mdn != null)
            DeviceSetting.DeviceUniqueId.setValue(
                    context,
                    String.format(
                            "%s_%s",
                            PhoneNumberFormatter.format("+1" + request.mdn), context.getPackageName()));

        // Read back after seeding, so this holds the earlier stored value, the value just written,
        // or null if neither exists.
        request.uniqueId = (String) DeviceSetting.DeviceUniqueId.getValue(context);
        request.carrierId = context.getString(StringResources.carrierId);
        // Locale.toString yields forms such as "en_US".
        request.locale = Locale.getDefault().toString();
        request.programName = (String) DeviceSetting.UtmCampaign.getValue(context);
        return request;
    }

    /**
     * Returns null for any other request type, and that null is passed on to the client unchanged.
     */
    public final String getProgressMessage(Context context, ProvisionRequestType requestType) {
        switch (requestType) {
            case Provision:
                return context.getString(StringResources.provisionMessage);
            case SignIn:
                return context.getString(StringResources.signInMessage);
            case OtpValidate:
                return context.getString(StringResources.otpValidateMessage);
            default:
                return null;
        }
    }

    // Maps the response status to a "New" or "Return" user type
    public final String classifyUserType(@NonNull String type) {
        String userType;
        // A null type, or any type that does not start with "new" after lowercasing, counts as
        // "Return". For example, "NEW_USER" gives "New" and "EXISTING" gives "Return".
        if (type == null) {
            userType = "Return";
        } else if (type.toLowerCase().startsWith("new")) {
            userType = "New";
        } else {
            userType = "Return";
        }
        return userType;
    }

    /**
     * Subclasses that override this must call it, or the settings below are never written.
     */
    @CallSuper
    @Override
    public void onPostExecute(ProvisionResponse response) {
        Context context = contextRef.get();
        // A null response ends here with no settings changed. That happens when the context was
        // cleared, after an IOException, or when an HTTP error body was not a ProvisionResponse.
        if (context == null || response == null || response.status == null)
            return;

        // Full success needs a non-error status plus both an email and a phone number. Error
        // statuses match neither branch and change nothing.
        if (!response.status.isError()
                && (response.emailId != null)
                && (response.mdn != null)) {
            DeviceSetting.AccountId.setValue(context, response.accountId);
            DeviceSetting.DeviceId.setValue(context, response.deviceId);
            DeviceSetting.DevicePasswordGuid.setValue(context, response.devicePasswordGuid);
            DeviceSetting.ExternalReferenceId.setValue(context, response.externalReferenceId);
            if (response.emailId != null) {
                DeviceSetting.User.setValue(context, response.emailId);
            }

            DeviceSetting.PlanDisplayName.setValue(context, response.storageDisplayName);
            DeviceSetting.UniversalId.setValue(context, response.universalId);
            DeviceSetting.SetupCompleted.setValue(context, true);
            DeviceSetting.UserAuthenticated.setValue(context, true);

            log.d("[PROV] Provision done, SetupCompleted");

            // Stored in whole seconds since the epoch, not milliseconds.
            DeviceSetting.ProvisionSuccessTime.setValue(
                    context, System.currentTimeMillis() / 1000L);

            String userType = classifyUserType(response.status.toString());
            // For Provision, the classified type is used only when no phone number was supplied or
            // the phoneNumberAccess boolean resource is true. Otherwise the user is recorded as
            // "New". Other request types always use the classified type.
            if (requestType == ProvisionRequestType.Provision) {
                if (TextUtils.isEmpty(credentials.mdn)
                        || ResourceUtils.getBooleanResource(
                                context, Permissions.phoneNumberAccess)) {
                    DeviceSetting.NewUser.setValue(
                            contextRef.get(), userType);
                } else {
                    DeviceSetting.NewUser.setValue(contextRef.get(), "New");
                }
                // This flag is set only on the Provision path.
                DeviceSetting.RenratroIdSetupCompleted.setValue(context, true);
            } else {
                DeviceSetting.NewUser.setValue(contextRef.get(), userType);
            }
        } else if (!response.status.isError()
                && (response.emailId != null)
                && (response.mdn == null)) {
            // Email-only success stores no account identifiers. It sets only the user type and the
            // email-only flag, then tracks SuccessLogin with mdnVerified "false".
            DeviceSetting.NewUser.setValue(contextRef.get(), classifyUserType(response.status.toString()));
            DeviceSetting.AccountProvisionedUsingOnlyEmail.setValue(context, true);
            HashMap<String, String> events = new HashMap<>(3);
            events.put("mdnVerified", "false");
            // Reads back the NewUser value written just above, along with whatever ProvisionType
            // currently holds.
            events.put("user", (String) DeviceSetting.NewUser.getValue(context));
            events.put("accountType", (String) DeviceSetting.ProvisionType.getValue(context));
            AnalyticsTracker2.trackEvent(
                    context,
                    AnalyticEvent.SuccessLogin,
                    events);
        }
    }

    @Override
    public ProvisionResponse doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null)
            return null;

        // Device details must exist before the request is built, because buildRequest wraps the
        // device into a one-element array.
        ProvisionRequest request = buildRequest(
                context,
                buildDevice(context, buildApplicationDetails(context)));
        ApiAccountClient client = new ApiAccountClient(context);

        String message = getProgressMessage(context, requestType);
        try {
            // A successful response is returned as is and reaches onPostExecute.
            return client.provision(request, message, credentials.verificationCode);
        } catch (HttpStatusException statusException) {
            // Starts from the exception message and replaces it with the status value when the
            // error body parsed as a ProvisionResponse with a status.
            String errorMessage = statusException.getMessage();
            Object object = statusException.getBody();
            if (object instanceof ProvisionResponse) {
                ProvisionResponse status = (ProvisionResponse) object;
                if (status.status != null) {
                    errorMessage = status.status.getValue();
                }
            }
            analyticsParams.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(statusException.getStatus()));
            analyticsParams.put(ApiEvent.Keys.httpStatusMessage.toString(), errorMessage);
            analyticsParams.put(ApiEvent.Keys.apiName.toString(), requestType.toString());
            analyticsParams.put(ApiEvent.Keys.accountType.toString(), ApiEvent.ApiNameValues.Renratro.toString());
            AnalyticsTracker2.trackEvent(context, AnalyticEvent.FailLogin, analyticsParams);
            // Returns the parsed error body when there is one, so onPostExecute can inspect its
            // status; otherwise it returns null.
            return (object instanceof ProvisionResponse) ? (ProvisionResponse) object : null;
        } catch (IOException e) {
            // A status code of "-1" marks a failure where no HTTP status was received.
            analyticsParams.put(ApiEvent.Keys.httpStatusCode.toString(), "-1");
            analyticsParams.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            analyticsParams.put(ApiEvent.Keys.apiName.toString(), requestType.toString());
            analyticsParams.put(ApiEvent.Keys.accountType.toString(), ApiEvent.ApiNameValues.Renratro.toString());
            AnalyticsTracker2.trackEvent(context, AnalyticEvent.FailLogin, analyticsParams);
            log.e("Unable to provision device.", e);
        }
        // Reached only after an IOException, which leaves onPostExecute with nothing to apply.
        return null;
    }
}
