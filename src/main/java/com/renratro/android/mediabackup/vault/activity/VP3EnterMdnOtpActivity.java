/*
 * Runs the screen where the user types the six-digit one-time code sent by SMS to the stored phone
 * number, checks it with the identity service and, on success, fetches subscription details before
 * opening the celebration screen. onCreate wires the views and listeners. Continue is enabled only
 * at exactly six digits and calls verifyOtp, which starts VerifyOtpTask; its result goes to
 * handleVerifyResponse, which either starts SubscriptionCheckTask or shows an input error or
 * banner, and may start SendOtpTask. The tasks share this activity's views and the device settings
 * holding the phone number and transaction id: SendOtpTask stores a fresh transaction id that
 * VerifyOtpTask later reads. When the auto-fill flag is on, an SMS listener passes a received code
 * to onCodeReceived, which fills the field and verifies it one second later, and onDestroy cancels
 * all three tasks and stops listening.
 */
package com.renratro.android.mediabackup.vault.activity;

import static com.renratro.android.home.account.model.RenratroIdCallResponse.Status.Type.ResponseCodeInvalid;
import static com.renratro.android.home.account.model.RenratroIdCallResponse.Status.Type.ResponseCodeInvalidRequest;
import static com.renratro.android.home.account.model.RenratroIdCallResponse.Status.Type.ResponseCodeMaxAttempt;
import static com.renratro.android.home.account.model.RenratroIdCallResponse.Status.Type.ResponseCodeMaxAttemptLockout;
import static com.renratro.android.home.account.model.RenratroIdCallResponse.Status.Type.ResponseCodeValid;
import static com.renratro.android.home.account.model.RenratroIdCallResponse.Status.Type.ResponseMessageInvalidTransactionId;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.account.model.RenratroIdRequestType;
import com.renratro.android.home.account.model.SubscriptionCheckRequest;
import com.renratro.android.home.account.model.SubscriptionCheckResponse;
import com.renratro.android.home.rest.model.RenratroIdSendOtpRequest;
import com.renratro.android.home.rest.model.RenratroIdVerifyOtpRequest;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.receiver.SMSReceiver;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.IdApiClient;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.ApiAccountClient;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.SmsRetrieverHelper;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.NetworkUtil;
import com.fullstory.FS;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class VP3EnterMdnOtpActivity extends AppCompatActivity implements SMSReceiver.SmsCodeListener {
    public final Logger logger = LoggerFactory.getLogger(VP3EnterMdnOtpActivity.class);

    /**
     * Drives both the input's length filter and the enable check in updateContinueState, so no
     * more than six digits can be typed and Continue turns on only at exactly six.
     */
    public final int otpLength = 6;
    /**
     * Makes the EnteredOTP event fire once per activity instance; nothing sets it back to true, so
     * clearing and retyping the code does not log it again.
     */
    public boolean trackOtpEntered = true;
    /**
     * Read once in onCreate from a boolean resource; it gates both starting the SMS listener and
     * stopping it in onDestroy.
     */
    public boolean autoFillEnabled;

    /**
     * Each field holds the most recently started task of its kind so onDestroy can cancel it;
     * starting a new task overwrites the reference.
     */
    public SubscriptionCheckTask subscriptionCheckTask;
    public VerifyOtpTask verifyOtpTask;
    public SendOtpTask sendOtpTask;
    public TextView resendCodeLink;
    public TextView errorMessage;
    public View topErrorZone;
    public TextView inputErrorText;
    public EditText otpInput;
    public Button continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays, so the phone
        // number and code on screen are not captured.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(com.renratro.android.mediabackup.vault.att.R.layout.activity_vp3_enter_mdn_otp);
        WindowInsetsHelper.setupEdgeToEdge(this,
                com.renratro.android.mediabackup.vault.att.R.id.activity_vp3_enter_mdn_otp);
        // Must be read before the startAutoFill call at the end of onCreate, which depends on it.
        autoFillEnabled = ResourceUtils.getBooleanResource(this,
                com.renratro.android.mediabackup.vault.att.R.bool.feature_auto_fill_otp);
        LinearLayout inputOtpSpace = findViewById(com.renratro.android.mediabackup.vault.att.R.id.otp_input_space);
        topErrorZone = findViewById(com.renratro.android.mediabackup.vault.att.R.id.top_error_zone);
        // The banner starts hidden; only showErrorBanner and showSuccessBanner make it visible
        // again.
        topErrorZone.setVisibility(View.GONE);
        errorMessage = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_message);
        View errorCloseButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_close_button);
        errorCloseButton.setOnClickListener(this::onErrorCloseClick);
        inputErrorText = findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_error_text);
        continueButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.continue_button);
        TextInputLayout textInputLayout =
                inputOtpSpace.findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_layout);
        textInputLayout.setHint(getString(R.string.vp3_enter_mdn_hint));
        TextView textLabel = findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_item_edit_note);
        textLabel.setVisibility(View.VISIBLE);
        textLabel.setText(getString(R.string.code_expiration_time));
        resendCodeLink = findViewById(com.renratro.android.mediabackup.vault.att.R.id.resend_the_code);
        // The stored number is formatted for the device's country only for display; SendOtpTask
        // sends the raw stored value.
        String tempMdn = (String) DeviceSetting.Mdn.getValue(this);
        String mdn = PhoneNumberUtils.formatNumber(tempMdn, Locale.getDefault().getCountry());
        TextView phoneNumber = findViewById(com.renratro.android.mediabackup.vault.att.R.id.phone_number_text);
        phoneNumber.setText(mdn);
        FS.mask(findViewById(com.renratro.android.mediabackup.vault.att.R.id.phone_number_text));
        textLabel.setVisibility(View.GONE);
        otpInput = inputOtpSpace.findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_item_edit);
        // Numeric input plus a length filter of otpLength means pasting "1234567" into the empty
        // field keeps only "123456".
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        otpInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(otpLength)});
        otpInput.setOnFocusChangeListener(this::onOtpFocusChanged);
        findViewById(com.renratro.android.mediabackup.vault.att.R.id.foot_note_error_sign).setVisibility(View.GONE);
        findViewById(com.renratro.android.mediabackup.vault.att.R.id.foot_note_text).setVisibility(View.VISIBLE);
        // Registered as a text-change callback, so the Continue state follows every edit,
        // including the programmatic ones from clearing and auto-fill.
        AppUtils.addTextChangedCallback(otpInput, this::updateContinueState);
        continueButton.setOnClickListener(this::onContinueClick);
        View editMdn = findViewById(com.renratro.android.mediabackup.vault.att.R.id.mdn_edit_link);
        editMdn.setOnClickListener(this::onEditMdnClick);
        resendCodeLink.setOnClickListener(this::onResendClick);
        UiEventTracker.logScreenShownSimple(this, UIEventScreen.VerifyMDN);
        AnalyticsTracker2.flush();
        // The SMS listener is started last, after the views it fills are set up.
        if (autoFillEnabled) {
            startAutoFill();
        }
    }

    /**
     * Closing only hides the banner; its text and colours stay until the next show call replaces
     * them.
     */
    private void onErrorCloseClick(View view) {
        topErrorZone.setVisibility(View.GONE);
    }

    /**
     * Returning focus to the field clears both the inline error and the banner at once.
     */
    private void onOtpFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            DeviceUtils.hideKeyboard(this);
            inputErrorText.setVisibility(View.GONE);
            topErrorZone.setVisibility(View.GONE);
        }
    }

    /**
     * Example: "12345" leaves Continue disabled; typing the sixth digit enables it, hides the
     * keyboard and, the first time only, logs EnteredOTP.
     */
    private void updateContinueState() {
        continueButton.setEnabled(otpInput.getText().toString().length() == otpLength);
        if (continueButton.isEnabled()) {
            DeviceUtils.hideKeyboard(this);
            if (trackOtpEntered) {
                UiEventTracker.logActionPerformed(this, UIEventAction.EnteredOTP, UIEventScreen.VerifyMDN, null);
                trackOtpEntered = false;
            }
        }
    }

    /**
     * Offline, no request is made; the banner also empties the field, so the code must be typed
     * again.
     */
    private void onContinueClick(View view) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DeviceUtils.hideKeyboard(this);
            showErrorBanner(getString(R.string.no_network_error_msg));
        } else {
            UiEventTracker.logButtonPressed(this, UIView.Continue, UIEventScreen.VerifyMDN);
            verifyOtp();
        }
    }

    /**
     * Finishing here means Back from the enter-number screen does not return to this code screen.
     */
    private void onEditMdnClick(View view) {
        UiEventTracker.logButtonPressed(this, UIView.EditMDN, UIEventScreen.VerifyMDN);
        Intent intent = new Intent(this, RenratroIdEnterMdnActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Clearing the field disables Continue through the text callback; passing true makes a
     * successful resend show the green status banner.
     */
    private void onResendClick(View view) {
        otpInput.setText(null);
        inputErrorText.setVisibility(View.GONE);
        topErrorZone.setVisibility(View.GONE);
        setLoadingScreen(true);
        startSendOtp(true);
        UiEventTracker.logButtonPressed(this, UIView.ResendOTP, UIEventScreen.VerifyMDN);
    }

    /**
     * Unlike the banner, the inline error keeps the typed code in the field but disables Continue
     * until the text changes.
     */
    private void showInputError(String msg) {
        continueButton.setEnabled(false);
        inputErrorText.setVisibility(View.VISIBLE);
        inputErrorText.setText(msg);
        inputErrorText.setTextColor(getColor(com.renratro.android.mediabackup.vault.att.R.color.white_color));
        inputErrorText.setBackgroundResource(com.renratro.android.mediabackup.vault.att.R.color.v2_error_red);
    }

    /**
     * Set error message to a topErrorZone
     */
    private void showErrorBanner(String msg) {
        // Every error banner empties the field and disables Continue, so the user starts the code
        // again.
        otpInput.setText(null);
        continueButton.setEnabled(false);
        topErrorZone.setVisibility(View.VISIBLE);
        errorMessage.setText(msg);
        errorMessage.setTextColor(getColor(com.renratro.android.mediabackup.vault.att.R.color.white_color));
        topErrorZone.setBackgroundResource(com.renratro.android.mediabackup.vault.att.R.color.v2_error_red);
        ImageView closeButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_close_button);
        closeButton.setColorFilter(getColor(com.renratro.android.mediabackup.vault.att.R.color.white_color));
    }

    /**
     * Reuses the banner zone with a green background and black text; the field content is left as
     * it is.
     */
    private void showSuccessBanner(String msg) {
        continueButton.setEnabled(false);
        topErrorZone.setVisibility(View.VISIBLE);
        topErrorZone.setBackgroundColor(
                getColor(com.renratro.android.mediabackup.vault.att.R.color.status_message_green));
        errorMessage.setTextColor(getColor(com.renratro.android.mediabackup.vault.att.R.color.black_color));
        errorMessage.setText(msg);
    }

    /**
     * Toggles between the form and the waiting image; the views are looked up on each call instead
     * of being cached.
     */
    private void setLoadingScreen(boolean state) {
        View enterMdnOtpScreen = findViewById(com.renratro.android.mediabackup.vault.att.R.id.enter_mdn_otp_screen);
        ImageView waitingScreen = findViewById(com.renratro.android.mediabackup.vault.att.R.id.waiting_screen);
        if (state) {
            enterMdnOtpScreen.setVisibility(View.GONE);
            waitingScreen.setVisibility(View.VISIBLE);
            // The waiting image is addressed as an android.resource URI of this package with a
            // fixed numeric id and loaded into the view through Glide.
            Uri waitingScreenUri = Uri.parse("android.resource://" + getPackageName() + "/2131230844");
            com.bumptech.glide.Glide.with(this).load(waitingScreenUri).into(waitingScreen);
            FS.unmask(waitingScreen);
        } else {
            enterMdnOtpScreen.setVisibility(View.VISIBLE);
            waitingScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the field at call time, so the delayed call from onCodeReceived verifies whatever the
     * field holds one second later. execute() uses AsyncTask's serial executor, while startSendOtp
     * uses the thread pool.
     */
    public final void verifyOtp() {
        setLoadingScreen(true);
        DeviceUtils.hideKeyboard(this);
        verifyOtpTask = new VerifyOtpTask(this, otpInput.getText().toString());
        verifyOtpTask.execute();
    }

    /**
     * showStatusMessage is true for a user-requested resend and false for the automatic one after
     * an expired transaction.
     */
    private void startSendOtp(boolean showStatusMessage) {
        sendOtpTask = new SendOtpTask(this, showStatusMessage);
        sendOtpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks the flag again, so calling this when auto-fill is off does nothing.
     */
    private void startAutoFill() {
        if (autoFillEnabled) {
            SmsRetrieverHelper.startListening(this, this);
        }
    }

    private void stopAutoFill() {
        SmsRetrieverHelper.stopListening(this);
    }

    @Override
    public void onCodeReceived(@Nullable String code) {
        // A null or empty code is ignored and the listener stays active for a later message.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // The length filter also applies to setText, and the text callback then updates the
        // Continue state for the filled code.
        otpInput.setText(code);
        stopAutoFill();
        UiEventTracker.logButtonPressed(this, UIView.OTPEntered, UIEventScreen.VerifyMDN);
        // Posted on the button's handler, so verifyOtp runs on the UI thread after 1000 ms.
        continueButton.postDelayed(this::verifyOtp, 1000);
    }

    @Override
    public void onTimeout() {
        // A timeout is only logged; the user can still type the code by hand.
        logger.error("Auto-fill OTP delivery timeout error for SMS Retriever API");
    }

    @Override
    public void onError(String errorMessage) {
        logger.error("Auto-fill OTP Error ", errorMessage);
    }

    @Override
    public void onDestroy() {
        // Every task callback touches this activity's views and may start another screen, so
        // pending tasks are handed to TaskUtils before teardown.
        TaskUtils.cancel(verifyOtpTask);
        TaskUtils.cancel(sendOtpTask);
        TaskUtils.cancel(subscriptionCheckTask);
        if (autoFillEnabled) {
            stopAutoFill();
        }
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    public class VerifyOtpTask extends AsyncTask<Void, Void, RenratroIdCallResponse> {

        /**
         * The activity is used to read the transaction id, build the API client and hide the
         * keyboard.
         */
        public final Activity activity;
        public final String otp;

        public VerifyOtpTask(Activity activity, String otp) {
            this.activity = activity;
            this.otp = otp;
        }

        @Override
        public RenratroIdCallResponse doInBackground(Void... params) {
            // Pairs the typed code with the transaction id kept in device settings, which
            // SendOtpTask updates on each successful send.
            RenratroIdVerifyOtpRequest otpRequest = new RenratroIdVerifyOtpRequest();
            otpRequest.transactionId = (String) DeviceSetting.TransactionId.getValue(activity);
            otpRequest.value = otp;
            RenratroIdCallResponse response;
            try {
                IdApiClient idApiClient = new IdApiClient(activity);
                // Any exception is logged and turned into a null response, which
                // handleVerifyResponse shows as the generic error.
                response = idApiClient.call(otpRequest, RenratroIdRequestType.VerifyOTP);
            } catch (Exception e) {
                logger.error("[RenratroIdVerifyOtpAsyncTask] = " + e);
                response = null;
            }
            return response;
        }

        @Override
        public void onPostExecute(RenratroIdCallResponse response) {
            super.onPostExecute(response);
            // Runs on the UI thread, and all result handling is done by the outer
            // handleVerifyResponse.
            handleVerifyResponse(response);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DeviceUtils.hideKeyboard(activity);
            setLoadingScreen(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SendOtpTask extends AsyncTask<Void, Void, RenratroIdCallResponse> {

        /**
         * Held weakly so a task that outlives the activity returns early instead of using a
         * collected context.
         */
        public final WeakReference<Context> contextRef;
        public final boolean showResendStatus;

        public SendOtpTask(Context activity, boolean showResendStatus) {
            contextRef = new WeakReference<>(activity);
            this.showResendStatus = showResendStatus;
        }

        @Override
        public RenratroIdCallResponse doInBackground(Void... params) {
            Context context = contextRef.get();
            RenratroIdCallResponse response = null;
            if (context == null) {
                return null;
            }
            RenratroIdSendOtpRequest otpRequest = new RenratroIdSendOtpRequest();
            // The unformatted stored number is sent, not the display string built in onCreate.
            otpRequest.mdn = (String) DeviceSetting.Mdn.getValue(context);
            try {
                IdApiClient idApiClient = new IdApiClient(context);
                response = idApiClient.call(otpRequest, RenratroIdRequestType.SendOTP);
                // The transaction id is replaced only when the response carries one, so a failed
                // send leaves the previous id in place.
                if (response != null && response.transactionId != null) {
                    DeviceSetting.TransactionId.setValue(context, response.transactionId);
                }
            } catch (Exception e) {
                logger.error("[RenratroIdResendCodeAsyncTask] Exception = " + e);
            }
            return response;
        }

        @Override
        public void onPostExecute(RenratroIdCallResponse response) {
            super.onPostExecute(response);
            // The loading screen is cleared before the context check and before either banner is
            // chosen.
            setLoadingScreen(false);
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            // A null response, or one without a transaction id, means the send failed. On success
            // the green status is shown only for a user-requested resend. The automatic resend
            // after an expired transaction passes false, so the expiry banner stays.
            if (response == null || response.transactionId == null) {
                logger.error("RenratroIdCallResponse returns null");
                showErrorBanner(getString(R.string.provision_persona_renratro_id_generic_error));
            } else if (showResendStatus) {
                showSuccessBanner(getString(R.string.resend_code_status_message_sms));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // When the context is already gone, the loading screen is left unchanged.
            if (contextRef.get() == null) {
                return;
            }
            setLoadingScreen(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SubscriptionCheckTask extends AsyncTask<Void, Void, SubscriptionCheckResponse> {

        public WeakReference<Context> contextRef;

        public SubscriptionCheckTask(Activity activity) {
            contextRef = new WeakReference<>(activity);
        }

        @Override
        public SubscriptionCheckResponse doInBackground(Void... params) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            SubscriptionCheckResponse response = null;
            SubscriptionCheckRequest request = new SubscriptionCheckRequest();
            // The check is keyed by the stored phone number and device unique id, and the endpoint
            // URL comes from a string resource.
            request.mdn = (String) DeviceSetting.Mdn.getValue(context);
            request.uniqueId = (String) DeviceSetting.DeviceUniqueId.getValue(context);
            String url = context.getString(R.string.api_subscription_check_url);
            try {
                ApiAccountClient apiAccountClient = new ApiAccountClient(context);
                response = apiAccountClient.checkSubscription(request, url);
            } catch (Exception e) {
                logger.error("Exception occurred: " + e);
            }
            return response;
        }

        @Override
        public void onPostExecute(SubscriptionCheckResponse subscriptionCheckResponse) {
            super.onPostExecute(subscriptionCheckResponse);
            Context context = contextRef.get();
            if (context == null || subscriptionCheckResponse == null) {
                return;
            }
            // Plan name, carrier and storage are saved to UI settings before the celebration
            // screen opens.
            UISetting.PlanName.setValue(context, subscriptionCheckResponse.planName);
            UISetting.PlanCarrier.setValue(context, subscriptionCheckResponse.planCarrier);
            UISetting.Storage.setValue(context, subscriptionCheckResponse.storage);
            setLoadingScreen(false);
            Intent celebrationActivityIntent = new Intent(context, VP3CelebrateActivity.class);
            startActivity(celebrationActivityIntent);
            // Finishing removes this screen, so Back from the celebration screen does not return
            // to code entry.
            finish();
        }
    }

    /**
     * Chooses the outcome by response code. Example: code Invalid with attemptsRemaining "2" shows
     * the wrong-code message with 2 filled in and keeps the typed code; a lockout shows a banner
     * and blocks resending.
     */
    private void handleVerifyResponse(RenratroIdCallResponse response) {
        if (response == null) {
            // verification call failed without a response
            setLoadingScreen(false);
            showErrorBanner(getString(R.string.provision_persona_renratro_id_generic_error));
            return;
        }
        // On a valid code the loading screen stays up while the subscription check runs; that
        // task's success path hides it.
        if (ResponseCodeValid.getValue().equals(response.code)) {
            // Transactional subscription check
            subscriptionCheckTask = new SubscriptionCheckTask(this);
            subscriptionCheckTask.execute();
        } else {
            // Each branch that is not a valid code hides the loading screen before showing its
            // message.
            setLoadingScreen(false);
            if (ResponseCodeInvalid.getValue().equals(response.code)) {
                // otp correct / wrong counter in renratro id
                String attemptsRemaining = response.attemptsRemaining;
                // attemptsRemaining is a String passed straight in as the format argument; without
                // it the plain wrong-code text is shown.
                if (attemptsRemaining != null) {
                    showInputError(getString(R.string.wrong_code_try_again_attempts_remaining, attemptsRemaining));
                } else {
                    showInputError(getString(R.string.wrong_code_try_again));
                }
            } else if (ResponseCodeMaxAttemptLockout.getValue().equals(response.code) ||
                    ResponseCodeMaxAttempt.getValue().equals(response.code)) {
                // otp max attempts has lockout
                showErrorBanner(getString(R.string.otp_maximum_tries_reached));
                // Clearing the stored number and hiding the resend link leaves the edit-number
                // link as the way forward from this screen.
                DeviceSetting.Mdn.setValue(this, null);
                resendCodeLink.setVisibility(View.GONE);
            } else if (ResponseCodeInvalidRequest.getValue().equals(response.code) &&
                    response.message != null &&
                    ResponseMessageInvalidTransactionId.getValue().equals(response.message)) {
                // otp transaction expired, a new code is requested
                showErrorBanner(getString(R.string.expired_one_time_code_sms));
                // SendOtpTask's onPreExecute brings the loading screen back until the new code has
                // been sent.
                startSendOtp(false);
            } else {
                // Any other code, including unrecognised ones or an invalid request with a
                // different message, shows the generic error.
                showErrorBanner(getString(R.string.provision_persona_renratro_id_generic_error));
            }
        }
    }
}
