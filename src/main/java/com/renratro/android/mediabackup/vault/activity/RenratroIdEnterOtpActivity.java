/*
 * Runs the one-time-code step of sign-in. A six-digit code arrives by SMS or email, and the user
 * types it or the SMS retriever fills it in; the screen then verifies it with the ID service and
 * either opens the gallery or provisions the account and walks through permission prompts. An
 * intent extra sets mdnMode once, and that flag picks the copy, the analytics screen, the resend
 * target and whether the SMS retriever runs. Verify and resend run as AsyncTasks whose
 * onPostExecute calls handleCallResponse or the message helpers on the main thread. While a call
 * is in flight, the screen swaps its input view for a dots loading view, and failed results swap
 * it back.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.account.model.RenratroIdRequestType;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.rest.model.RenratroIdSendOtpRequest;
import com.renratro.android.home.rest.model.RenratroIdVerifyOtpRequest;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.receiver.SMSReceiver;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.RenratroIdHelper;
import com.renratro.android.obfuscated.RenratroIdSsoHelper;
import com.renratro.android.obfuscated.CancellableTask;
import com.renratro.android.obfuscated.ClassRegistry2;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.IdApiClient;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.ProvisioningHelper;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.SmsRetrieverHelper;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.bumptech.glide.Glide;
import com.fullstory.FS;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the SMS code listener for auto-fill and as the provisioning listener, so onCodeReceived,
 * onProvisionSuccess and onProvisionFailed all arrive here.
 */
public class RenratroIdEnterOtpActivity extends AppCompatActivity implements SMSReceiver.SmsCodeListener, ProvisionListener {

    /**
     * These three task references are kept so that onDestroy can cancel whatever is still running.
     */
    public RenratroIdEnterOtpActivity.VerifyOtpTask verifyOtpTask;
    public RenratroIdEnterOtpActivity.ResendOtpTask resendOtpTask;
    public CancellableTask refreshTokenTask;
    public View otpInputScreen;
    public View dotsScreen;
    public Button continueButton;
    public View topErrorZone;
    public EditText otpInput;
    public TextView inputErrorText;
    public TextView resendLink;
    public TextView errorMessage;
    public ImageView dotsAnimation;
    /**
     * True only when the send-type extra equals "mdn", ignoring case. Any other value selects
     * email mode for the whole life of the screen.
     */
    public boolean mdnMode;
    public final Logger logger = LoggerFactory.getLogger(RenratroIdEnterOtpActivity.class);
    /**
     * Used both by the input length filter and by the check that enables Continue, so the field
     * can never hold more digits than the count that enables the button.
     */
    public final int otpLength = 6;
    /**
     * Read from a boolean feature resource. The SMS retriever starts only when this is on and the
     * screen is in MDN mode.
     */
    public boolean autoFillEnabled;
    /**
     * One-shot flag, so the EnteredOTP event is logged at most once per activity instance, even if
     * the user clears and re-enters the code.
     */
    public boolean otpEventPending = true;
    /**
     * Created in onCreate and passed unchanged to every analytics call on this screen.
     */
    public HashMap<String, String> analyticsParams = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and shows it blank in the recent-apps
        // view, because the code and the contact details appear here.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_asurionid_enter_otp);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_asurionid_enter_otp);

        analyticsParams = new HashMap<>();
        // The comparison ignores case, so "MDN" and "mdn" both select SMS mode.
        mdnMode = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.SendOtpType").equalsIgnoreCase("mdn");
        autoFillEnabled = ResourceUtils.getBooleanResource(this, R.bool.feature_auto_fill_otp);
        TextView title = (TextView) findViewById(R.id.activity_enter_otp_header);
        TextView sentToPhoneNumberText = (TextView) findViewById(R.id.activity_enter_otp_mdn);
        TextView editEmailLink = (TextView) findViewById(R.id.edit_email_link);
        // The default is true, so the edit-email link shows unless the caller passes false. MDN
        // mode hides it further down anyway.
        boolean editEmail = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.EditEmail", true);
        if (!editEmail) {
            editEmailLink.setVisibility(View.GONE);
        }
        TextView editPhoneNumberLink = (TextView) findViewById(R.id.edit_phone_number_link);
        LinearLayout otpInputSpace = (LinearLayout) findViewById(R.id.otp_input_space);
        topErrorZone = findViewById(R.id.top_error_zone);
        // The top banner starts hidden. showErrorMessage and showStatusMessage reveal it, and the
        // close button, a focus gain or a resend hide it again.
        topErrorZone.setVisibility(View.GONE);
        errorMessage = (TextView) findViewById(R.id.error_message);
        ImageView errorCloseButton = (ImageView) findViewById(R.id.error_close_button);
        errorCloseButton.setOnClickListener(this::hideTopErrorZone);
        inputErrorText = (TextView) findViewById(R.id.input_error_text);
        otpInputScreen = findViewById(R.id.otp_input_screen);
        dotsScreen = findViewById(R.id.renratro_dots_screen);
        dotsAnimation = (ImageView) findViewById(R.id.renratro_dots_animation);
        continueButton = (Button) findViewById(R.id.continue_button);
        TextView userEmail = (TextView) findViewById(R.id.activity_enter_otp_userid);
        TextInputLayout otpInputLayout = otpInputSpace.findViewById(R.id.input_layout);
        // The email hint is the default. The MDN branch below replaces it with the SMS hint.
        otpInputLayout.setHint(getString(com.renratro.android.mediabackup.vault.R.string.one_time_code_email));
        TextView codeExpTime = (TextView) findViewById(R.id.input_item_edit_note);
        codeExpTime.setVisibility(View.VISIBLE);
        codeExpTime.setText(getString(com.renratro.android.mediabackup.vault.R.string.code_expiration_time));
        resendLink = (TextView) findViewById(R.id.resend_the_code);
        // MDN mode swaps the email copy for the phone copy. It shows the formatted number, hides
        // the email row and the expiry note, and shows the edit-phone link in place of the
        // edit-email link.
        if (mdnMode) {
            title.setText(com.renratro.android.mediabackup.vault.R.string.enter_pass_code);
            // The stored MDN is formatted using the country of the default locale.
            String phoneNumber = PhoneNumberUtils.formatNumber(DeviceSetting.Mdn.getValue(this), Locale.getDefault().getCountry());
            SpannableStringBuilder str = new SpannableStringBuilder(phoneNumber).append(".");
            // The span covers the whole builder, so the trailing period is bold along with the
            // number.
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sentToPhoneNumberText.setText(str);
            sentToPhoneNumberText.setVisibility(View.VISIBLE);
            otpInputLayout.setHint(getString(com.renratro.android.mediabackup.vault.R.string.one_time_code_sms));
            findViewById(R.id.activity_enter_otp_sent_to).setVisibility(View.GONE);
            userEmail.setVisibility(View.GONE);
            editPhoneNumberLink.setVisibility(View.VISIBLE);
            editEmailLink.setVisibility(View.GONE);
            codeExpTime.setVisibility(View.GONE);
        } else {
            // Email mode only fills in the stored address. Every other email-mode view keeps the
            // visibility it got above.
            userEmail.setText(DeviceSetting.EmailAddress.getValue(this));
        }
        otpInput = (EditText) otpInputSpace.findViewById(R.id.input_item_edit);
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the field at otpLength characters, so a longer paste or fill is
        // cut off at six.
        otpInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(otpLength)});
        // Gaining focus clears both error displays; see onOtpFocusChanged.
        otpInput.setOnFocusChangeListener(this::onOtpFocusChanged);
        // The email, the code and the phone number are masked with FS.mask.
        FS.mask(userEmail);
        FS.mask(otpInput);
        FS.mask(sentToPhoneNumberText);

        findViewById(R.id.foot_note_error_sign).setVisibility(View.GONE);
        findViewById(R.id.foot_note_text).setVisibility(View.VISIBLE);

        // Every text change re-runs updateContinueButton. This includes programmatic changes such
        // as setText(null) in showErrorMessage and the auto-filled code in onCodeReceived.
        AppUtils.addTextChangedCallback(otpInput, this::updateContinueButton);
        continueButton.setOnClickListener(this::onContinueClicked);
        findViewById(R.id.edit_email_link).setOnClickListener(this::onEditEmailClicked);
        findViewById(R.id.edit_phone_number_link).setOnClickListener(this::onEditPhoneClicked);
        resendLink.setOnClickListener(this::onResendClicked);
        // The screen is logged as VerifyMDN or VerifyEmail by mode, and the queued analytics are
        // flushed straight away.
        UiEventTracker.logScreenShown(this, mdnMode ? UIEventScreen.VerifyMDN : UIEventScreen.VerifyEmail, analyticsParams);
        AnalyticsTracker2.flush();
        // This uses the same condition as onDestroy, so the retriever is stopped only when it was
        // started here.
        if(mdnMode && autoFillEnabled) {
            startSmsRetriever();
        }
    }

    @Override
    public void onDestroy() {
        // Outstanding verify, refresh and resend tasks are cancelled through TaskUtils before
        // super.onDestroy tears the activity down.
        TaskUtils.cancel(verifyOtpTask);
        TaskUtils.cancel(refreshTokenTask);
        TaskUtils.cancel(resendOtpTask);
        if(mdnMode && autoFillEnabled) {
            stopSmsRetriever();
        }
        super.onDestroy();
    }

    /**
     * Callback function, based on the response from AsyncTask from RenratroId server
     */
    public final void handleCallResponse(RenratroIdCallResponse response) {
        // A null response comes from VerifyOtpTask when the send call throws. The user sees the
        // generic error, and the input view comes back through VerifyOtpTask.onPostExecute.
        if (response == null) {
            logger.error("RenratroIdCallResponse returns null");
            showErrorMessage(getString(com.renratro.android.mediabackup.vault.R.string.provision_persona_renratro_id_generic_error));
            return;
        }

        // On a valid code, tokens are stored only in email mode. In MDN mode the code reads
        // whatever access token is already stored.
        if (RenratroIdCallResponse.Status.Type.ResponseCodeValid.getValue().equals(response.code)) {
            //Set accessToken and refreshToken
            if (!mdnMode) {
                //Save the access token and refresh token under EMAIL user
                DeviceSetting.RenratroIdAccessToken.setValue(this, response.accessToken);
                DeviceSetting.RenratroIdRefreshToken.setValue(this, response.refreshToken);
                // The refresh token just stored is marked as not expired, and RenratroIdHelper is
                // notified only after both tokens are written.
                DeviceSetting.RenratroIdRefreshTokenExpired.setValue(this, false);
                RenratroIdHelper.onTokensSaved(this);
                // SSO data is written only when the SSO feature resource is on.
                if (ResourceUtils.getBooleanResource(this, R.bool.feature_asurionid_sso)) {
                    RenratroIdSsoHelper.writeSsoData2(this);
                }
            }
            // Once setup has been completed, the gallery opens directly and provisioning is
            // skipped.
            Boolean isSetupCompleted = DeviceSetting.RenratroIdSetupCompleted.getValue(this);
            if (isSetupCompleted) {
                logger.debug("RenratroId setup is complete - Take them to gallery ");
                openGallery();
            } else {
                // prepareForProvisioning runs here and again inside provisionAccount just before
                // provisioning starts, when a token is stored.
                DeviceUtils.prepareForProvisioning(this);
                provisionAccount(DeviceSetting.RenratroIdAccessToken.getValue(this));
            }
        } else if (RenratroIdCallResponse.Status.Type.ResponseCodeInvalid.getValue().equals(response.code)) {
            // The server sends the remaining attempts as a string and it is inserted into the
            // message as is, so "2" gives the attempts-remaining copy with 2 in it. Without it,
            // the plain wrong-code copy is shown.
            String attemptsRemaining = response.attemptsRemaining;
            if (attemptsRemaining != null) {
                showInputError(getString(com.renratro.android.mediabackup.vault.R.string.wrong_code_try_again_attempts_remaining, attemptsRemaining));
            } else {
                showInputError(getString(com.renratro.android.mediabackup.vault.R.string.wrong_code_try_again));
            }
        } else if (RenratroIdCallResponse.Status.Type.ResponseCodeMaxAttemptLockout.getValue().equals(response.code)
                || RenratroIdCallResponse.Status.Type.ResponseCodeMaxAttempt.getValue().equals(response.code)) {
            // Both lockout codes show the same banner and hide the resend link, so no new code can
            // be requested from this screen afterwards.
            showErrorMessage(getString(com.renratro.android.mediabackup.vault.R.string.otp_maximum_tries_reached));
            resendLink.setVisibility(View.GONE);
        } else if (RenratroIdCallResponse.Status.Type.ResponseCodeInvalidRequest.getValue().equals(response.code)
                && response.message != null
                && RenratroIdCallResponse.Status.Type.ResponseMessageInvalidTransactionId.getValue().equals(response.message)) {
            // An invalid-request code whose message is the invalid-transaction-id value is treated
            // as an expired code. The screen shows the expiry copy for the current mode and
            // requests a fresh code.
            showErrorMessage(getString(mdnMode ? com.renratro.android.mediabackup.vault.R.string.expired_one_time_code_sms : com.renratro.android.mediabackup.vault.R.string.expired_one_time_code_email));
            // With false, a successful resend adds no status banner, so the expiry error stays
            // visible. ResendOtpTask stores the new transaction id, which the next verify reads.
            resendOtp(false);//Without status message
        } else {
            // Any other code, including an unrecognised one, gets the generic error.
            showErrorMessage(getString(com.renratro.android.mediabackup.vault.R.string.provision_persona_renratro_id_generic_error));
        }
    }

    @Override
    public void onProvisionFailed(ProvisionResponse response) {
        // Provisioning failure puts the input view back in place of the dots and shows the generic
        // error banner.
        logger.debug("onFailure " + response);
        otpInputScreen.setVisibility(View.VISIBLE);
        dotsScreen.setVisibility(View.GONE);
        showErrorMessage(getString(com.renratro.android.mediabackup.vault.R.string.provision_persona_renratro_id_generic_error));
    }

    @Override
    public void onProvisionSuccess() {
        // The input view is restored before moving on. An empty or null MDN opens the enter-MDN
        // activity without finishing this one; otherwise the permission steps run.
        showOtpInputScreen();
        String mdn = DeviceSetting.Mdn.getValue(this);
        if (TextUtils.isEmpty(mdn)) {
            startActivity(new Intent(this, RenratroIdEnterMdnActivity.class));
        } else {
            checkPostProvisionPermissions();
        }
    }

    /**
     * onRequestPermissionsResult routes results by these two values. Any other request code is
     * ignored there.
     */
    private static final int MEDIA_PERMISSIONS_RC = 3902;
    private static final int POST_NOTIFICATION_PERMISSIONS_RC = 3904;

    public final void checkPostProvisionPermissions() {
        // When media access is already granted, the flow goes straight to the notification step.
        // Otherwise the input view is covered with a solid white foreground, the dialog is logged,
        // and storage permissions are requested.
        if (PermissionCheck.checkMediaAccess(this)) {
            requestPermissionsIfNeeded();
        } else {
            View layout = findViewById(R.id.otp_input_screen);

            int overlayColor = ContextCompat.getColor(this, R.color.white_color);
            Drawable overlay = new ColorDrawable(overlayColor);
            layout.setForeground(overlay);
            UiEventTracker.logDialogShownWithMap(this, UIView.OSMediaPermissionsPopup, UIEventScreen.PostProvisioningPermission, analyticsParams);
            PermissionCheck.requestStoragePermissions(this);
        }
    }

    public final void requestPermissionsIfNeeded() {
        // Notification permission is requested only when PermissionCheck reports a target of API
        // 33 or later. Otherwise navigation happens at once; after a request, it happens in
        // onRequestPermissionsResult.
        if (PermissionCheck.targetsAtLeast33(this)) {
            PermissionCheck.requestNotificationPermission(this);
        } else {
            navigateToNextScreen();
        }
    }

    /**
     * Returns true at once when an access token is stored. Otherwise it posts the same check to
     * run again after 1000 ms on the calling thread's looper and returns false; provisionAccount
     * acts only on this first return value.
     */
    public final boolean waitForAccessToken() {
        if (DeviceSetting.RenratroIdAccessToken.getValue(this) != null) {
            return true;
        }
        new Handler().postDelayed(this::waitForAccessToken, 1000);
        return false;
    }

    /**
     * Opens the welcome activity, logs the press and finishes this screen, so a new email can be
     * entered from the start.
     */
    public final void onEditEmailClicked(View v) {
        startActivity(new Intent(this, VP1WelcomeActivity.class));
        UiEventTracker.logButtonPressedWithMap(this, UIView.EditEmail, UIEventScreen.VerifyEmail, analyticsParams);
        finish();
    }

    /**
     * Only logs and finishes, so the user lands on the activity below this one in the back stack.
     */
    public final void onEditPhoneClicked(View v) {
        UiEventTracker.logButtonPressedWithMap(this, UIView.EditMDN, UIEventScreen.VerifyMDN, analyticsParams);
        finish();
    }

    /**
     * The field and both error displays are cleared before the dots view appears. Clearing the
     * text also fires updateContinueButton, which disables Continue.
     */
    public final void onResendClicked(View v) {
        //Clear existing errors
        otpInput.setText(null);
        inputErrorText.setVisibility(View.GONE);
        topErrorZone.setVisibility(View.GONE);

        otpInputScreen.setVisibility(View.GONE);
        dotsScreen.setVisibility(View.VISIBLE);
        // True makes a successful resend show the green status banner and bring the input view
        // back.
        resendOtp(true);
        UiEventTracker.logButtonPressedWithMap(this, UIView.ResendOTP, mdnMode ? UIEventScreen.VerifyMDN : UIEventScreen.VerifyEmail, analyticsParams);
    }

    public final void onContinueClicked(View view) {
        verifyOtp();
        UiEventTracker.logButtonPressedWithMap(this, UIView.Continue, mdnMode ? UIEventScreen.VerifyMDN : UIEventScreen.VerifyEmail, analyticsParams);
    }

    public final void verifyOtp() {
        // Without a network, the screen stays on the input view. The keyboard is hidden so the
        // banner is visible, and showErrorMessage also empties the field.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DeviceUtils.hideKeyboard(this);
            showErrorMessage(getString(com.renratro.android.mediabackup.vault.R.string.no_network_error_msg));
            return;
        }
        otpInputScreen.setVisibility(View.GONE);
        dotsScreen.setVisibility(View.VISIBLE);
        DeviceUtils.hideKeyboard(this);
        // The code is sent as typed, and its length is not checked again here. The button enables
        // only at six digits, but onCodeReceived calls verifyOtp directly.
        verifyOtpTask = new RenratroIdEnterOtpActivity.VerifyOtpTask(this, otpInput.getText().toString());
        verifyOtpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only gaining focus clears the errors; losing focus does nothing.
     */
    private void onOtpFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) return;
        inputErrorText.setVisibility(View.GONE);
        topErrorZone.setVisibility(View.GONE);
    }

    private void updateContinueButton() {
        // Continue is enabled only at exactly six characters, so five digits leave it disabled.
        // Reaching six also hides the keyboard and logs EnteredOTP the first time.
        continueButton.setEnabled(otpInput.getText().toString().length() == otpLength);
        if (continueButton.isEnabled()) {
            DeviceUtils.hideKeyboard(this);
            if (otpEventPending) {
                UiEventTracker.logActionPerformed(this, UIEventAction.EnteredOTP, (mdnMode ? UIEventScreen.VerifyMDN : UIEventScreen.VerifyEmail), analyticsParams);
                otpEventPending = false;
            }
        }
    }

    /**
     * Shows the inline red error under the field and keeps the typed code. Continue stays disabled
     * until the text changes back to six characters.
     */
    private void showInputError(String errorTitle) {
        continueButton.setEnabled(false);
        inputErrorText.setVisibility(View.VISIBLE);
        inputErrorText.setText(errorTitle);
        inputErrorText.setTextColor(getColor(R.color.white_color));
        inputErrorText.setBackgroundResource(R.color.v2_error_red);
    }

    /**
     * The error banner views are reused in green with black text and a black close icon. Colours
     * are set on every call because showErrorMessage paints the same views red and white.
     */
    public final void showStatusMessage(String message) {
        continueButton.setEnabled(false);
        topErrorZone.setVisibility(View.VISIBLE);
        topErrorZone.setBackgroundColor(getColor(R.color.status_message_green));
        errorMessage.setTextColor(getColor(R.color.black_color));
        errorMessage.setText(message);
        ImageView errorCloseButton = (ImageView) findViewById(R.id.error_close_button);
        errorCloseButton.setColorFilter(getColor(R.color.black_color));
    }

    /**
     * The field is cleared first, which re-runs updateContinueButton. Then the shared banner is
     * painted red with white text and a white close icon.
     */
    private void showErrorMessage(String message) {
        otpInput.setText(null);
        continueButton.setEnabled(false);
        topErrorZone.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
        errorMessage.setTextColor(getColor(R.color.white_color));
        topErrorZone.setBackgroundResource(R.color.v2_error_red);
        ImageView errorCloseButton = (ImageView) findViewById(R.id.error_close_button);
        errorCloseButton.setColorFilter(getColor(R.color.white_color));
    }

    public final void showOtpInputScreen() {
        otpInputScreen.setVisibility(View.VISIBLE);
        dotsScreen.setVisibility(View.GONE);
    }

    /**
     * Each call builds a new ResendOtpTask and stores it in resendOtpTask, replacing the previous
     * reference.
     */
    public final void resendOtp(boolean showStatus) {
        resendOtpTask = new RenratroIdEnterOtpActivity.ResendOtpTask(this, showStatus);
        resendOtpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * autoFillEnabled is checked again here, so a call with the feature off starts nothing.
     */
    public final void startSmsRetriever() {
        if (autoFillEnabled)
            SmsRetrieverHelper.startListening(this, this);
    }
    public final void stopSmsRetriever() {
        // Called from onDestroy and also as soon as a code arrives, so the retriever stops
        // listening after the first code.
        SmsRetrieverHelper.stopListening(this);
    }

    private void hideTopErrorZone(View view) {
        topErrorZone.setVisibility(View.GONE);
    }

    public final void navigateToNextScreen() {
        boolean cellularSettingChoice = UISetting.CellularSet.getValue(this);
        String mdn = DeviceSetting.Mdn.getValue(this);

        // With no stored MDN, nothing opens and the user stays on this screen. When isAttCarrier
        // is false and the cellular choice is already set, the gallery opens.
        if (mdn != null) {
            // When the carrier check in AppUtils is true, the gallery opens whatever the cellular
            // choice is.
            if (AppUtils.isAttCarrier(this)) {
                openGallery();
                finish();
            } else if (!cellularSettingChoice) {
                // If no cellular choice has been made yet, the cellular screen opens in a fresh
                // task and this screen finishes.
                Intent cellularActivity = new Intent(this, CellularScreenActivity.class);
                cellularActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(cellularActivity);
                finish();
            } else {
                openGallery();
            }
        }
    }

    public final void openGallery() {
        // The main activity class is resolved through ClassRegistry2 by resource id. NEW_TASK with
        // CLEAR_TASK drops this screen and everything under it, and the CallFilterApi extra is set
        // to true.
        Intent mainActivity = new Intent(this, ClassRegistry2.getInstance().getRequiredClass(R.id.sync_main_activity));
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainActivity.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", true);
        startActivity(mainActivity);
        finish();
    }

    @Override
    public void onCodeReceived(@Nullable String code) {
        // A null or empty code is ignored. Otherwise setText fills the field, which enables
        // Continue and logs EnteredOTP through the text callback.
        if (TextUtils.isEmpty(code)) return;
        otpInput.setText(code);
        stopSmsRetriever();
        UiEventTracker.logButtonPressedWithMap(this, UIView.OTPEntered, UIEventScreen.VerifyMDN, analyticsParams);
        // Verification runs 1000 ms later, posted on the Continue button's message queue, and
        // without a click on Continue.
        continueButton.postDelayed(this::verifyOtp, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the notification request, navigation proceeds whether it was granted or not. After
        // the media request, the allowed or disabled outcome is logged and the flow continues to
        // the notification step.
        if (requestCode == POST_NOTIFICATION_PERMISSIONS_RC) {
            navigateToNextScreen();
        } else if (requestCode == MEDIA_PERMISSIONS_RC) {
            UiEventTracker.logButtonPressedWithMap(this,PermissionCheck.allGranted(grantResults) ? UIView.MediaPermissionAllowed : UIView.MediaPermissionDisabled, UIEventScreen.PostProvisioningPermission, analyticsParams);
            requestPermissionsIfNeeded();
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Auto-fill errors and timeouts are only logged, so the user can still type the code by
        // hand.
        logger.error("Auto-fill OTP Error ", errorMessage);
    }

    @Override
    public void onTimeout() {
        logger.error("Auto-fill OTP delivery timeout error for SMS Retriever API");
    }

    /**
     * If the access token fails the validity check, the stored token is cleared and a refresh task
     * starts with the stored refresh token. Provisioning starts only if waitForAccessToken finds a
     * token stored at the moment of its first check.
     */
    public final void provisionAccount(String accessToken) {
        //Call Refresh Token API if needed
        if (!RenratroIdHelper.isAccessTokenValid(this, accessToken)) {
            logger.debug("Call RenratroIdRefreshTokenAsyncTask");
            DeviceSetting.RenratroIdAccessToken.setValue(this, null);
            String refreshToken = DeviceSetting.RenratroIdRefreshToken.getValue(this);
            // The task is kept in refreshTokenTask so that onDestroy can cancel it.
            refreshTokenTask = new CancellableTask(this, refreshToken, true, null);
            refreshTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (waitForAccessToken()) {
            DeviceUtils.prepareForProvisioning(this);
            // This activity is the listener, so the outcome returns through onProvisionSuccess or
            // onProvisionFailed.
            ProvisioningHelper.startProvisioning(this, DeviceSetting.RenratroIdAccessToken.getValue(this), ProvisionRequestType.Provision, this);
        }
    }

    /**
     * Inner, non-static task, so besides the activity passed in, it reaches the outer screen's
     * members and helpers.
     */
    @SuppressLint("StaticFieldLeak")
    public class VerifyOtpTask extends AsyncTask<Void, Void, RenratroIdCallResponse> {
        public final Activity activity;
        public final String otp;

        public VerifyOtpTask(Activity activity, String otp) {
            this.activity = activity;
            this.otp = otp;
        }

        @Override
        public RenratroIdCallResponse doInBackground(Void... params) {
            RenratroIdVerifyOtpRequest verifyOtp = new RenratroIdVerifyOtpRequest();
            verifyOtp.transactionId = DeviceSetting.TransactionId.getValue(activity);
            verifyOtp.value = otp;

            RenratroIdCallResponse response;
            try {
                response = new IdApiClient(activity).send(verifyOtp, RenratroIdRequestType.VerifyOTP);
            } catch (Exception e) {
                getLogger(RenratroIdEnterOtpActivity.this).error("[RenratroIdVerifyOtpAsyncTask] = " + e);
                response = null;
            }
            return response;
        }

        @Override
        public void onPostExecute(RenratroIdCallResponse response) {
            super.onPostExecute(response);
            // Runs on the main thread. The response goes to handleCallResponse, and then the input
            // view comes back unless the code is "valid", ignoring case. On that path the dots
            // stay up until the gallery opens or provisioning reports back.
            onCallResponse(RenratroIdEnterOtpActivity.this, response);

            if (response == null || TextUtils.isEmpty(response.code) || !response.code.equalsIgnoreCase("valid"))
                revealOtpScreen(RenratroIdEnterOtpActivity.this);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DeviceUtils.hideKeyboard(activity);
            // Before the call, the keyboard is hidden and Glide loads the dots image into
            // dotsAnimation from an android.resource URI made from the package name and a fixed
            // resource id.
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/2131230844");
            Glide.with(activity).load(uri).into(getDotsAnimation(RenratroIdEnterOtpActivity.this));
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ResendOtpTask extends AsyncTask<Void, Void, RenratroIdCallResponse> {
        public final WeakReference<Context> contextRef;
        public final boolean showStatus;
        public ResendOtpTask(Context context, boolean showStatus) {
            this.contextRef = new WeakReference<>(context);
            this.showStatus = showStatus;
        }

        @Override
        public RenratroIdCallResponse doInBackground(Void... params) {
            // Once the context has been collected, nothing is sent and null is returned.
            Context context = contextRef.get();
            RenratroIdCallResponse response = null;
            if (context == null) return null;
            RenratroIdSendOtpRequest sendOtp = new RenratroIdSendOtpRequest();
            // Only one target field is filled, the MDN in SMS mode or the email address otherwise.
            if (isMdnMode(RenratroIdEnterOtpActivity.this)) {
                sendOtp.mdn = DeviceSetting.Mdn.getValue(context);
            } else {
                sendOtp.email = DeviceSetting.EmailAddress.getValue(context);
            }
            try {
                response = new IdApiClient(context).send(sendOtp, RenratroIdRequestType.SendOTP);
                // A new transaction id is stored for either mode, so the next VerifyOtpTask pairs
                // the code with it. A failure inside the try is logged, and response keeps
                // whatever value it had by then.
                String transactionId = response.transactionId;
                if (transactionId != null) {
                    //Store transactionId under this user, no matter it is mdn or email
                    DeviceSetting.TransactionId.setValue(context, transactionId);
                }
            } catch (Exception e) {
                getLogger(RenratroIdEnterOtpActivity.this).error("[RenratroIdResendCodeAsyncTask] Exception = " + e);
            }

            return response;
        }

        @Override
        public void onPostExecute(RenratroIdCallResponse response) {
            super.onPostExecute(response);
            if (contextRef.get() == null) return;
            // A response without a transaction id counts as a failure, just like null: the generic
            // error shows and the input view returns. On success, only a resend with showStatus
            // changes the screen.
            if (response == null || response.transactionId == null) {
                getLogger(RenratroIdEnterOtpActivity.this).error("RenratroIdCallResponse returns null");
                relayErrorMessage(RenratroIdEnterOtpActivity.this, getString(com.renratro.android.mediabackup.vault.R.string.provision_persona_renratro_id_generic_error));
                revealOtpScreen(RenratroIdEnterOtpActivity.this);
            } else if (showStatus) {
                relayStatusMessage(RenratroIdEnterOtpActivity.this, getString((isMdnMode(RenratroIdEnterOtpActivity.this)) ? com.renratro.android.mediabackup.vault.R.string.resend_code_status_message_sms : com.renratro.android.mediabackup.vault.R.string.resend_code_status_message_email));
                revealOtpScreen(RenratroIdEnterOtpActivity.this);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context == null) return;
            // Only an explicit resend loads the dots animation. Silent resends from
            // handleCallResponse skip it.
            if (showStatus) {
                Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/2131230844");
                Glide.with(context).load(uri).into(getDotsAnimation(RenratroIdEnterOtpActivity.this));
            }
        }
    }

    // helper function to show the OTP input screen from an async task
    public static void revealOtpScreen(RenratroIdEnterOtpActivity activity) {
        // These static helpers let the inner tasks reach the outer activity's private methods and
        // fields through an explicit instance.
        activity.showOtpInputScreen();
    }

    // helper function to handle a call response from a verify otp async task
    public static void onCallResponse(RenratroIdEnterOtpActivity activity, RenratroIdCallResponse response) {
        activity.handleCallResponse(response);
    }

    // helper function to send an error message from a resend otp async task
    public static void relayErrorMessage(RenratroIdEnterOtpActivity activity, String message) {
        activity.showErrorMessage(message);
    }

    // helper function to send a status message from a resend otp async task
    public static void relayStatusMessage(RenratroIdEnterOtpActivity activity, String message) {
        activity.showStatusMessage(message);
    }

    // obtain the logger from an enter otp activity
    public static Logger getLogger(RenratroIdEnterOtpActivity activity) {
        // The logger field is shared, so task errors are logged under this activity's logger.
        return activity.logger;
    }

    // obtain the dots screen animation from an enter otp activity
    public static ImageView getDotsAnimation(RenratroIdEnterOtpActivity activity) {
        return activity.dotsAnimation;
    }

    // obtain the mdn mode from an enter otp activity
    public static boolean isMdnMode(RenratroIdEnterOtpActivity activity) {
        // ResendOtpTask reads this at run time to pick the MDN or email target and the matching
        // status copy.
        return activity.mdnMode;
    }
}
