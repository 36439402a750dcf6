/*
 * Collects an MDN, checks it as it is edited and, on Continue, stores it and requests a one-time
 * code through SendOtpTask while the spinner screen is shown. Focusing the field opens the Google
 * Play services phone-number hint picker, and a picked number is written back into the field. The
 * task's response either reopens this screen with an invalid-MDN message or, when it carries a
 * transaction id, moves on to a code entry screen chosen by whether an access token is stored.
 * Problems found before sending, such as no network, appear in a red banner above the form.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.SendOtpTask;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.TextChangeWatcher;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class RenratroIdEnterMdnActivity extends AppCompatActivity {
    public final Logger logger = LoggerFactory.getLogger(RenratroIdEnterMdnActivity.class);
    public SendOtpTask mdnTask;
    public Button continueButton;
    public EditText mdnInput;

    public HashMap<String, String> analyticsParams;

    /**
     * True until the first valid MDN is seen, so the EnteredMDN event is logged at most once per
     * activity instance.
     */
    public boolean analyticsPending = true;
    public TextView errorMessage;
    public View topErrorZone;
    /**
     * Applied as an input filter, which limits the field to 14 characters.
     */
    public final int maxLength = 14;
    public TextView inputErrorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays while the
        // number is entered.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(com.renratro.android.mediabackup.vault.att.R.layout.activity_asurionid_enter_mdn);

        WindowInsetsHelper.setupEdgeToEdge(this, com.renratro.android.mediabackup.vault.att.R.id.activity_reset_password);

        analyticsParams = new HashMap<>();

        LinearLayout mdnSpace = findViewById(com.renratro.android.mediabackup.vault.att.R.id.mdn_input_space);
        continueButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.continue_button);
        inputErrorText = findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_error_text);

        TextInputLayout inputLayout = mdnSpace.findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_layout);
        inputLayout.setHint(getString(R.string.phone_input_hint));

        topErrorZone = findViewById(com.renratro.android.mediabackup.vault.att.R.id.top_error_zone);
        View errorCloseButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_close_button);
        errorCloseButton.setOnClickListener(this::onErrorCloseClicked);

        errorMessage = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_message);

        mdnInput = mdnSpace.findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_item_edit);
        mdnInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mdnInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        mdnInput.addTextChangedListener(new TextChangeWatcher(mdnInput, this::validateMdn));
        mdnInput.setOnFocusChangeListener((view, hasFocus) -> onMdnFocusChanged(view, hasFocus));

        continueButton.setOnClickListener(view -> onContinueClicked(view));

        UiEventTracker.logScreenShown(this, UIEventScreen.EnterMDN, analyticsParams);
        AnalyticsTracker2.flush();
    }

    @Override
    public void onDestroy() {
        TaskUtils.cancelTask(mdnTask);
        super.onDestroy();
    }

    /**
     * Only ever enables Continue: a null from AppUtils.parseMdn marks the entry invalid, but then
     * just the inline error is hidden and the button keeps its state; onContinueClicked disables
     * it if the text fails to parse.
     */
    public final void validateMdn() {
        String mdn = AppUtils.parseMdn(this, mdnInput.getText().toString());
        inputErrorText.setVisibility(View.GONE);
        if (mdn != null) {
            continueButton.setEnabled(true);
            DeviceUtils.hideKeyboard(this);

            // Once the number parses, the keyboard is hidden and the first success is logged.
            if (analyticsPending) {
                UiEventTracker.logActionPerformed(this, UIEventAction.EnteredMDN, UIEventScreen.EnterMDN, analyticsParams);
                analyticsPending = false;
            }
        }
    }

    /**
     * Each time the field gains focus the hint picker is requested again, and the top banner is
     * hidden on both gaining and losing focus.
     */
    public final void onMdnFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            requestPhoneHint();
        }

        topErrorZone.setVisibility(View.GONE);
    }

    private void onErrorCloseClicked(View view) {
        topErrorZone.setVisibility(View.GONE);
    }

    public final void onContinueClicked(View view) {
        String mdn = AppUtils.parseMdn(this, mdnInput.getText().toString());
        // Parsed again because the text may have changed since validation enabled the button; an
        // unparsable entry only disables Continue.
        if (mdn == null) {
            continueButton.setEnabled(false);
            return;
        }

        // The parsed MDN and the "mdn" OTP type are stored before the network check, so they are
        // kept even when no request is sent.
        DeviceSetting.Mdn.setValue(this, mdn);
        DeviceSetting.SendOtpType.setValue(this, "mdn");

        if (!NetworkUtil.isNetworkAvailable(this)) {
            DeviceUtils.hideKeyboard(this);
            // Without a network no request is sent: the keyboard is hidden and the red banner
            // shown, and showTopError also disables Continue until a later valid edit enables it.
            showTopError(getString(R.string.no_network_error_msg));
        } else {
            startActivity(new Intent(this, RenratroIdAnimationActivity.class));
            // Unlike the email path, this task gets handleSendOtpResponse as its callback.
            mdnTask = new SendOtpTask(this, mdn, true, this::handleSendOtpResponse);
            mdnTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            UiEventTracker.logButtonPressedWithMap(this, UIView.Continue, UIEventScreen.EnterMDN, analyticsParams);
        }
    }

    public final void handleSendOtpResponse(RenratroIdCallResponse response) {
        logger.d("RenratroIdEnterMdnActivity - callBack - handleSendOtpResponse");
        // A null response is ignored without showing any error.
        if (response == null) {
            return;
        }

        // The invalid-MDN case needs both the code and the message to match their enum values; a
        // response matching neither this case nor the transaction-id case is ignored.
        if (RenratroIdCallResponse.Status.Type.ResponseCodeInvalidMDN.getValue().equals(response.code) &&
                response.message != null &&
                RenratroIdCallResponse.Status.Type.ResponseMessageInvalidMDN.getValue().equals(response.message)) {
            logger.d("RenratroIdEnterMdnActivity - callBack - showInputError " +
                    response.code + " message " + response.message);
            // Relaunches this screen with CLEAR_TOP, which removes activities started above an
            // existing instance, then shows the invalid_mdn inline error and disables Continue.
            Intent enterMdnIntent = new Intent(this, RenratroIdEnterMdnActivity.class);
            enterMdnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(enterMdnIntent);
            showInputError(getString(R.string.invalid_mdn));
        } else if (response.transactionId != null) {
            // Without an account token yet, this is the MDN-first sign-up: its phone code is
            // checked on VP3EnterMdnOtpActivity, which goes on to the plan and then the email.
            Intent editMdnIntent = new Intent(this, DeviceSetting.RenratroIdAccessToken.getValue(this) == null
                    ? VP3EnterMdnOtpActivity.class : RenratroIdEnterOtpActivity.class);
            editMdnIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.SendOtpType", "mdn");
            editMdnIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.EditEmail", true);
            startActivity(editMdnIntent);
        }
    }

    /**
     * Asks for phone-number identifiers with a cancel button shown; the picker is started as an
     * IntentSender under request code 1001, which onActivityResult matches, and a failure to start
     * it is only logged.
     */
    public final void requestPhoneHint() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Credentials.getClient(this).getHintPickerIntent(hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), 1001, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logger.f("Error - startIntentSenderForResult" + e);
        }
    }

    /**
     * Inline error below the field; validateMdn hides it again.
     */
    public final void showInputError(String errorText) {
        continueButton.setEnabled(false);
        inputErrorText.setVisibility(View.VISIBLE);
        inputErrorText.setText(errorText);
    }

    /**
     * Besides setting the message, this restyles the banner to white text on red with a white
     * close icon, and disables Continue.
     */
    public final void showTopError(String errorText) {
        continueButton.setEnabled(false);
        topErrorZone.setVisibility(View.VISIBLE);
        errorMessage.setText(errorText);
        errorMessage.setTextColor(getColor(com.renratro.android.mediabackup.vault.att.R.color.white_color));
        topErrorZone.setBackgroundResource(com.renratro.android.mediabackup.vault.att.R.color.v2_error_red);
        ((ImageView)(findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_close_button))).setColorFilter(getColor(com.renratro.android.mediabackup.vault.att.R.color.white_color));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1001 is handled; a cancelled picker leaves the
        // field unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Credential credential = (Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            // Drops the first two characters of the picked id before filling the field; for
            // example "+15551234567" becomes "5551234567".
            mdnInput.setText(credential.getId().substring(2));
            UiEventTracker.logActionPerformed(this, UIEventAction.MDNSelectedFromHint, UIEventScreen.EnterMDN, analyticsParams);
        }
    }
}
