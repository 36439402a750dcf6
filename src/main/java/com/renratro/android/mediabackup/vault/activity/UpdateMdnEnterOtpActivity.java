/*
 * Runs the SMS one-time-code step of changing the account's mobile number. The user types or
 * auto-fills a six-digit code, IdApiClient verifies it, and a valid code starts an UpdateMdnTask
 * for the stored account id and number. The verify and resend tasks share
 * DeviceSetting.TransactionId: resend saves the transaction id the server returns, and verify
 * sends it back with the code. Each network step swaps the input screen for an animated dots
 * screen, and the result handlers swap it back with a banner or an inline error. Back, Cancel and
 * edit-number all lead to UpdateMdnEditMdnActivity, and onDestroy cancels any task still held.
 */
package com.renratro.android.mediabackup.vault.activity;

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
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.account.model.UpdateAccountResponse;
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
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.CancellableTask;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.IdApiClient;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.SmsRetrieverHelper;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.UpdateMdnTask;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.bumptech.glide.Glide;
import com.fullstory.FS;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Gets auto-filled codes as an SMSReceiver.SmsCodeListener and update results as a
 * ProvisionListener. Every view field is assigned in onCreate, so no handler here may run before
 * it.
 */
public class UpdateMdnEnterOtpActivity extends AppCompatActivity implements SMSReceiver.SmsCodeListener, ProvisionListener {
    /**
     * Six digits, used both for the input length filter and as the exact length that enables
     * Continue.
     */
    private static final int SMS_OTP_LENGTH = 6;

    @SuppressLint("StaticFieldLeak")
    public class VerifyOtpTask extends AsyncTask<Void, Void, RenratroIdCallResponse> {
        public final Activity activity;
        public final String code;

        public VerifyOtpTask(Activity activity, String code) {
            this.activity = activity;
            this.code = code;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DeviceUtils.hideKeyboard(activity);
            // Starts the dots animation by loading a packaged resource through Glide into
            // dotsAnimation; verifyOtp has already made the dots screen visible.
            Uri pathUri = Uri.parse("android.resource://" + getPackageName() + "/2131230844");
            Glide.with(activity).load(pathUri).into(dotsAnimation);
        }

        @Override
        public RenratroIdCallResponse doInBackground(Void... params) {
            RenratroIdVerifyOtpRequest request = new RenratroIdVerifyOtpRequest();
            // Pairs the code with the transaction id stored in DeviceSetting, which ResendOtpTask
            // overwrites on each send that returns one.
            request.transactionId = DeviceSetting.TransactionId.getValue(activity);
            request.value = code;
            RenratroIdCallResponse response = null;
            try {
                response = new IdApiClient(activity).send(request, RenratroIdRequestType.VerifyOTP);
            } catch (Exception ex) {
                logger.error("[RenratroIdVerifyOtpAsyncTask] = " + ex);
            }
            return response;
        }

        @Override
        public void onPostExecute(RenratroIdCallResponse response) {
            super.onPostExecute(response);
            // handleVerifyResponse runs first, so its banner or inline error is already set when
            // the input screen is shown again.
            handleVerifyResponse(response);
            // A null response or any other code brings the input back. A valid code
            // leaves the dots screen up while the update runs.
            if(response == null || !RenratroIdCallResponse.Status.Type.ResponseCodeValid.getValue().equals(response.code)) {
                showOtpInputScreen();
            }
        }

    }

    @SuppressLint("StaticFieldLeak")
    public class ResendOtpTask extends AsyncTask<Void, Void, RenratroIdCallResponse>{
        public final WeakReference<Context> contextRef;
        public final boolean showStatus;
        public ResendOtpTask(Context context, boolean showStatus){
            // The context is held weakly; once it is gone, each stage returns early and
            // doInBackground sends nothing.
            contextRef = new WeakReference<>(context);
            this.showStatus = showStatus;
        }
        @Override
        public void onPreExecute(){
            super.onPreExecute();
            Context context = contextRef.get();
            if(context == null) {
                return;
            }
            if(showStatus) {
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131230844");
                Glide.with(context).load(uri).into(dotsAnimation);
            }
        }

        @Override
        public RenratroIdCallResponse doInBackground(Void... nothings) {
            Context context = contextRef.get();
            if(context == null) {
                return null;
            }
            RenratroIdCallResponse response = null;
            RenratroIdSendOtpRequest request = new RenratroIdSendOtpRequest();
            request.mdn = DeviceSetting.Mdn.getValue(context);
            try {
                response = new IdApiClient(context).send(request, RenratroIdRequestType.SendOTP);
                // A null transactionId leaves the stored one untouched. A null response throws
                // here and ends in the catch, so the task returns null.
                String transactionId = response.transactionId;
                if(transactionId != null) {
                    DeviceSetting.TransactionId.setValue(context, transactionId);
                }
            } catch (Exception ex) {
                logger.error("[RenratroIdResendCodeAsyncTask] Exception = " + ex);
            }
            return response;
        }

        @Override
        public void onPostExecute(RenratroIdCallResponse response){
            super.onPostExecute(response);

            // Returns without touching any view if the context has been collected.
            if(contextRef.get() == null) { return; }
            // A missing transaction id counts as failure even when showStatus is false, so the
            // silent re-request still shows the generic banner. A success with showStatus false
            // changes nothing on screen.
            if( response == null || response.transactionId == null ) {
                logger.error("RenratroIdCallResponse returns null");
                showErrorBanner(getString(R.string.provision_persona_renratro_id_generic_error));
                showOtpInputScreen();
            } else if(showStatus){
                showSuccessBanner(getString(R.string.resend_code_status_message_sms));
                showOtpInputScreen();
            }
        }
    }

    public final Logger logger = LoggerFactory.getLogger(UpdateMdnEnterOtpActivity.class);

    public final int otpLength = SMS_OTP_LENGTH;
    /**
     * Cleared the first time the field reaches six digits, so EnteredOTP is logged at most once
     * per activity instance.
     */
    public boolean otpEventPending = true;
    public EditText otpInput;
    /**
     * Read from a boolean resource in onCreate; it gates starting and stopping the SMS listener.
     */
    public boolean autoFillEnabled;

    public TextView errorMessage;

    public TextView inputErrorText;
    public View topErrorZone;

    public View otpInputScreen;
    public View dotsScreen;
    public ImageView dotsAnimation;
    public TextView resendButton;

    public Button continueButton;

    /**
     * Kept so onDestroy can cancel whichever task is still running. Each new verify or resend
     * overwrites the previous reference.
     */
    public VerifyOtpTask verifyTask;
    public CancellableTask pendingTask;
    public ResendOtpTask resendTask;
    public UpdateMdnTask provisionTask;


    private void onCancelClicked(View view) {
        UiEventTracker.logButtonPressed(this, UIView.Cancel, UIEventScreen.VerifyMDN);
        onBackPressed();
    }
    private void onBackClicked(View view) {
        UiEventTracker.logButtonPressed(this, UIView.Back, UIEventScreen.VerifyMDN);
        onBackPressed();
    }
    /**
     * Clears the typed code and both error views, then shows the dots screen before
     * requestOtp(true). That task's onPostExecute brings the input back with a success or an error
     * banner.
     */
    public final void onResendClicked(View view) {
        otpInput.setText(null);
        inputErrorText.setVisibility(View.GONE);
        topErrorZone.setVisibility(View.GONE);

        otpInputScreen.setVisibility(View.GONE);
        dotsScreen.setVisibility(View.VISIBLE);
        requestOtp(true);
        UiEventTracker.logButtonPressed(this, UIView.ResendOTP, UIEventScreen.VerifyMDN);
    }
    private void onErrorCloseClicked(View view) {
        topErrorZone.setVisibility(View.GONE);
    }
    private void onEditMdnClicked(View view) {
        UiEventTracker.logButtonPressed(this, UIView.EditMDN, UIEventScreen.VerifyMDN);
        onBackPressed();
    }

    /**
     * Gaining focus hides both error views, so a new attempt starts without the previous message.
     */
    public final void onOtpFocusChanged(View view, boolean hasFocus) {
        if(hasFocus) {
            DeviceUtils.hideKeyboard(this);
            inputErrorText.setVisibility(View.GONE);
            topErrorZone.setVisibility(View.GONE);
        }
    }

    /**
     * Continue is enabled only at exactly otpLength characters. With 5 digits it stays off; at 6
     * it turns on, hides the keyboard and, the first time only, logs EnteredOTP.
     */
    private void updateContinueButton(){
        continueButton.setEnabled( otpInput.getText().toString().length() == otpLength );
        if(continueButton.isEnabled()) {
            DeviceUtils.hideKeyboard(this);
            if( otpEventPending ) {
                UiEventTracker.logActionPerformed(this, UIEventAction.EnteredOTP, UIEventScreen.VerifyMDN, null);
                otpEventPending = false;
            }
        }
    }

    private void onContinueClicked(View view) {
        verifyOtp();
        UiEventTracker.logButtonPressed(this, UIView.Verify, UIEventScreen.VerifyMDN);
    }

    /**
     * With no connection it only shows a banner, which also clears the field, and the input screen
     * stays. Otherwise it swaps to the dots screen and verifies the field's current text. It does
     * not check the code's length itself.
     */
    private void verifyOtp(){
        if( !NetworkUtil.isConnected(this) ) {
            DeviceUtils.hideKeyboard(this);
            showErrorBanner( getString(R.string.no_network_error_msg) );
            return;
        }
        otpInputScreen.setVisibility( View.GONE );
        dotsScreen.setVisibility( View.VISIBLE );
        DeviceUtils.hideKeyboard(this);
        verifyTask = new VerifyOtpTask(this, otpInput.getText().toString());
        verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Branches on response.code. Valid starts the number update. Invalid shows an inline error
     * with any remaining attempts. Either max-attempt code ends retries. An invalid request whose
     * message marks the transaction id invalid fetches a fresh code silently. Anything else, and a
     * null response, shows the generic banner.
     */
    private void handleVerifyResponse(RenratroIdCallResponse response) {
        if (response == null) {
            // Error.
            showErrorBanner(getString(R.string.provision_persona_renratro_id_generic_error));
        } else if (RenratroIdCallResponse.Status.Type.ResponseCodeValid.getValue().equals(response.code)) {
            // Success.
            provisionTask = new UpdateMdnTask(this, DeviceSetting.AccountId.getValue(this), DeviceSetting.Mdn.getValue(this)) {
                @Override
                public void onPostExecute(UpdateAccountResponse updateResponse) {
                    super.onPostExecute(updateResponse);
                    // A failed update is reported through onProvisionFailed, which brings the input back.
                    if (updateResponse == null) {
                        onProvisionFailed(null);
                    }
                }
            };
            // execute() uses AsyncTask's default serial executor, while the verify and resend
            // tasks run on the thread pool.
            provisionTask.execute();
        } else if (RenratroIdCallResponse.Status.Type.ResponseCodeInvalid.getValue().equals(response.code)) {
            // attemptsRemaining is a string put into the message as is, so "2" yields the
            // attempts-remaining text with 2. Without it, the plain try-again text is shown.
            String attemptsRemaining = response.attemptsRemaining;
            if (attemptsRemaining != null) {
                showInputError( getString(R.string.wrong_code_try_again_attempts_remaining, attemptsRemaining));
            } else {
                //Show generic message without lockout.
                showInputError( getString(R.string.wrong_code_try_again));
            }
        } else if (RenratroIdCallResponse.Status.Type.ResponseCodeMaxAttemptLockout.getValue().equals(response.code) ||
                RenratroIdCallResponse.Status.Type.ResponseCodeMaxAttempt.getValue().equals(response.code)) {
            // Clears the stored number and hides Resend, so no new code can be requested from this
            // screen; ResendOtpTask reads DeviceSetting.Mdn.
            showErrorBanner( getString(R.string.otp_maximum_tries_reached) );
            DeviceSetting.Mdn.setValue(this, null);
            resendButton.setVisibility(View.GONE);
        } else if (RenratroIdCallResponse.Status.Type.ResponseCodeInvalidRequest.getValue().equals(response.code) &&
                (RenratroIdCallResponse.Status.Type.ResponseMessageInvalidTransactionId.getValue().equals(response.message))) {
            // An invalid transaction id is shown as an expired code. requestOtp(false) then gets a
            // new code and transaction id without the dots animation or a success banner.
            showErrorBanner(getString(R.string.expired_one_time_code_sms));
            requestOtp(false);
        } else {
            // Error.
            showErrorBanner(getString(R.string.provision_persona_renratro_id_generic_error));
        }
    }

    @Override
    public void onProvisionFailed(ProvisionResponse provisionResponse) {
        logger.debug("onFailure "+ provisionResponse);
        showErrorBanner(getString(R.string.provision_persona_renratro_id_generic_error));
        showOtpInputScreen();
    }

    @Override
    public void onProvisionSuccess() {
        showOtpInputScreen();
    }

    private void showOtpInputScreen(){
        otpInputScreen.setVisibility(View.VISIBLE);
        dotsScreen.setVisibility(View.GONE);
    }

    /**
     * Shows the message under the field without clearing the field. Continue stays off until
     * updateContinueButton runs again.
     */
    private void showInputError(String errorText){
        continueButton.setEnabled( false );
        inputErrorText.setVisibility(View.VISIBLE);
        inputErrorText.setText(errorText);
        inputErrorText.setTextColor( getColor(com.renratro.android.mediabackup.vault.att.R.color.white_color) );
        inputErrorText.setBackgroundResource( com.renratro.android.mediabackup.vault.att.R.color.v2_error_red );
    }

    /**
     * Unlike showInputError, it clears the field and turns the shared banner red with a white
     * close icon. showSuccessBanner reuses the same views in green and black, so each call sets
     * every colour it needs.
     */
    private void showErrorBanner(String errorText){
        otpInput.setText(null);
        continueButton.setEnabled( false );
        topErrorZone.setVisibility(View.VISIBLE);
        errorMessage.setText(errorText);

        errorMessage.setTextColor( getColor(com.renratro.android.mediabackup.vault.att.R.color.white_color) );
        topErrorZone.setBackgroundResource( com.renratro.android.mediabackup.vault.att.R.color.v2_error_red );

        final View closeBtn = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_close_button);
        ((ImageView)closeBtn).setColorFilter( getColor(com.renratro.android.mediabackup.vault.att.R.color.white_color) );
    }

    private void showSuccessBanner(String errorText){
        continueButton.setEnabled( false );
        topErrorZone.setVisibility(View.VISIBLE);
        topErrorZone.setBackgroundColor( getColor(com.renratro.android.mediabackup.vault.att.R.color.status_message_green) );
        errorMessage.setTextColor( getColor(com.renratro.android.mediabackup.vault.att.R.color.black_color) );
        errorMessage.setText(errorText);

        final View closeBtn = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_close_button);
        ((ImageView)closeBtn).setColorFilter( getColor(com.renratro.android.mediabackup.vault.att.R.color.black_color) );
    }

    /**
     * Each call replaces resendTask, so onDestroy can cancel only the latest request.
     */
    private void requestOtp(boolean showStatus) {
        resendTask = new ResendOtpTask(this, showStatus);
        resendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startAutoFill(){
        if(autoFillEnabled) {SmsRetrieverHelper.startListening(this, this);}
    }

    private void stopAutoFill(){
        SmsRetrieverHelper.stopListening(this);
    }

    @Override
    public void onCodeReceived(@Nullable String code) {
        // Null or empty codes are ignored, and the listener is left running.
        if(TextUtils.isEmpty(code)) { return; }
        // setText passes through the field's length filter, so a longer code is cut to six
        // characters, e.g. 1234567 becomes 123456.
        otpInput.setText(code);
        stopAutoFill();
        UiEventTracker.logButtonPressed(this, UIView.OTPEntered, UIEventScreen.VerifyMDN);

        // Verification starts after a 1000 ms delay, posted through the Continue button's handler
        // on the main thread.
        continueButton.postDelayed(this::verifyOtp, 1000);
    }

    @Override
    public void onError(String errorMsg) {
        logger.error("Auto-fill OTP Error ", errorMsg);
    }

    @Override
    public void onTimeout() {
        logger.error("Auto-fill OTP delivery timeout error for SMS Retriever API");
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, UpdateMdnEditMdnActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this screen, which shows the code and the number, out of screenshots
        // and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(com.renratro.android.mediabackup.vault.att.R.layout.activity_enter_update_mdn_otp);
        WindowInsetsHelper.setupEdgeToEdge(this, com.renratro.android.mediabackup.vault.att.R.id.activity_enter_update_mdn_otp);

        UiEventTracker.logScreenShownSimple(this, UIEventScreen.VerifyMDN);

        autoFillEnabled = ResourceUtils.getBooleanResource(this, com.renratro.android.mediabackup.vault.att.R.bool.feature_auto_fill_otp);

        TextView editText = findViewById(com.renratro.android.mediabackup.vault.att.R.id.edit_phone_number_link);
        LinearLayout inputSpace = findViewById(com.renratro.android.mediabackup.vault.att.R.id.otp_input_space);
        topErrorZone = findViewById(com.renratro.android.mediabackup.vault.att.R.id.top_error_zone);
        topErrorZone.setVisibility(View.GONE);
        errorMessage = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_message);

        final View cancelBtn = findViewById(com.renratro.android.mediabackup.vault.att.R.id.cancel_button);
        cancelBtn.setOnClickListener(this::onCancelClicked );

        final View backBtn = findViewById(com.renratro.android.mediabackup.vault.att.R.id.back_button);
        backBtn.setOnClickListener(this::onBackClicked );

        final View closeBtn = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_close_button);
        closeBtn.setOnClickListener(this::onErrorCloseClicked);

        inputErrorText = findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_error_text);
        otpInputScreen = findViewById(com.renratro.android.mediabackup.vault.att.R.id.otp_input_screen);
        dotsScreen = findViewById(com.renratro.android.mediabackup.vault.att.R.id.renratro_dots_screen);
        dotsAnimation = findViewById(com.renratro.android.mediabackup.vault.att.R.id.renratro_dots_animation);
        continueButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.continue_button);

        TextView userIDTxt = findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_enter_otp_userid);
        TextInputLayout inputLayout = inputSpace.findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_layout);
        inputLayout.setHint(getString(R.string.one_time_code_email));

        TextView infoText = findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_item_edit_note);
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(getString(R.string.your_code_exp_in_30m));

        resendButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.resend_the_code);

        // formatNumber uses the default locale's country. If it cannot format the number it
        // returns null, and the view shows nothing.
        userIDTxt.setText( PhoneNumberUtils.formatNumber(DeviceSetting.Mdn.getValue(this), Locale.getDefault().getCountry()) );
        inputLayout.setHint(getString(R.string.one_time_code_sms));
        editText.setVisibility(View.VISIBLE);
        otpInput = inputSpace.findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_item_edit);

        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps typed, pasted and auto-filled input at six characters, matching the Continue rule.
        otpInput.setFilters(new InputFilter [] { new InputFilter.LengthFilter(otpLength) } );
        otpInput.setOnFocusChangeListener(this::onOtpFocusChanged);

        FS.mask( otpInput );
        FS.mask(userIDTxt);

        final View footNoteErrorSign = findViewById(com.renratro.android.mediabackup.vault.att.R.id.foot_note_error_sign);
        footNoteErrorSign.setVisibility(View.GONE);

        final View footNoteText = findViewById(com.renratro.android.mediabackup.vault.att.R.id.foot_note_text);
        footNoteText.setVisibility(View.VISIBLE);

        // Every edit re-runs updateContinueButton, so clearing or filling the field turns Continue
        // off or on.
        AppUtils.addTextChangedCallback( otpInput,  this::updateContinueButton);

        continueButton.setOnClickListener(this::onContinueClicked);
        editText.setOnClickListener(this::onEditMdnClicked);
        resendButton.setOnClickListener(this::onResendClicked);

        if(autoFillEnabled){ startAutoFill();}
    }

    @Override
    public void onDestroy() {
        TaskUtils.cancel(this.verifyTask);
        TaskUtils.cancel(this.pendingTask);
        TaskUtils.cancel(this.resendTask);
        TaskUtils.cancel(this.provisionTask);
        if(autoFillEnabled){ stopAutoFill();}
        super.onDestroy();
    }
}
