/*
 * Collects an email address, checks it as the user types, and sends it off to request a one-time
 * code. initViews wires the field's text watcher and focus listener to refreshEmailState, which
 * drives the suggestion footnote and whether the Continue button is enabled. Continue saves the
 * address and starts a SendOtpTask in the background. Its result comes back to
 * onRenratroIdResponse, which either shows the error banner or opens the code-entry screen.
 * Focusing the field opens the account hint picker, and a chosen account comes back through
 * onActivityResult into the same field, which runs the same checks again.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.EmailSuggester;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.SendOtpTask;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.bumptech.glide.Glide;
import com.fullstory.FS;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.material.textfield.TextInputLayout;

public class VP3EnterEmailActivity extends AppCompatActivity {
    public final Logger logger = LoggerFactory.getLogger(VP3EnterEmailActivity.class);
    public EditText emailField;
    public TextView footNoteText;
    public View footNoteZone;
    public View topErrorZone;
    public TextView errorMessage;
    public Button continueButton;
    /**
     * Stays null until Continue is first pressed with a network connection; a later press replaces
     * it with a new task.
     */
    public SendOtpTask renratroIdCallTask;
    /**
     * Starts true and becomes false after the first valid address is logged, so EnteredEmail is
     * logged at most once per activity instance.
     */
    public boolean enteredEmailLogged = true;

    /**
     * Empty input only disables the button and returns, so any footnote already showing stays on
     * screen.
     */
    private void refreshEmailState() {
        String email = emailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            continueButton.setEnabled(false);
            return;
        }
        String suggestedEmail = EmailSuggester.getSuggestion(email);
        boolean isValidEmail = EmailValidator.isValid(email);
        // The suggestion is offered only for a valid address that differs from what the suggester
        // returns. Input the suggester returns unchanged hides the footnote instead. An invalid
        // address that has a different suggestion matches neither branch, so the footnote keeps
        // its previous state.
        if (isValidEmail && !email.contentEquals(suggestedEmail)) {
            String rawText = getString(R.string.email_suggestion_text, suggestedEmail);
            String clickableText = getString(R.string.email_suggestion_update_text);
            String suggestionText = rawText + " <u>" + clickableText + "</u>";
            footNoteText.setText(Html.fromHtml(suggestionText, Html.FROM_HTML_MODE_LEGACY));
            footNoteZone.setVisibility(View.VISIBLE);
            footNoteZone.findViewById(com.renratro.android.mediabackup.vault.att.R.id.foot_note_error_sign).setVisibility(View.VISIBLE);
            footNoteText.setVisibility(View.VISIBLE);
            // The listener captures this pass's suggestion, so a tap fills in the suggestion
            // computed from the latest text.
            footNoteText.setOnClickListener(v -> onSuggestionClick(suggestedEmail, v));
        } else if (emailField.getText().toString().contentEquals(EmailSuggester.getSuggestion(emailField.getText().toString()))) {
            footNoteZone.setVisibility(View.GONE);
        }
        if (enteredEmailLogged && isValidEmail) {
            UiEventTracker.logActionPerformed(this, UIEventAction.EnteredEmail, UIEventScreen.EnterEmail, null);
            enteredEmailLogged = false;
        }
        // Runs after showError has disabled the button, so a valid address enables it again.
        continueButton.setEnabled(isValidEmail);
    }

    private void onRenratroIdResponse(RenratroIdCallResponse response) {
        showWaitingScreen(false);
        // A failed request shows the error banner. The button then comes back for a valid address.
        if (response == null || TextUtils.isEmpty(response.transactionId)) {
            showError(getString(R.string.provision_persona_renratro_id_generic_error));
        }
        refreshEmailState();
        if (response == null) return;

        // A successful response opens the code screen but does not finish this one, so going back
        // returns to the form.
        if (!TextUtils.isEmpty(response.transactionId)) {
            startActivity(new Intent(this, RenratroIdEnterOtpActivity.class)
                    .putExtra("com.renratro.android.mediabackup.vault.activity.extra.SendOtpType", "email"));
        }
    }

    /**
     * Needs the layout from setContentView, because every field here comes from findViewById.
     */
    private void initViews() {
        LinearLayout emailInputSpace = findViewById(com.renratro.android.mediabackup.vault.att.R.id.email_input_space);
        footNoteZone = findViewById(com.renratro.android.mediabackup.vault.att.R.id.foot_note_zone);
        footNoteText = footNoteZone.findViewById(com.renratro.android.mediabackup.vault.att.R.id.foot_note_text);
        TextView titleText = emailInputSpace.findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_item_title);
        titleText.setVisibility(View.GONE);
        emailField = findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_item_edit);
        TextInputLayout textInputLayout = emailInputSpace.findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_layout);
        textInputLayout.setHint(getString(R.string.sign_up_email_hint));
        topErrorZone = findViewById(com.renratro.android.mediabackup.vault.att.R.id.top_error_zone);
        topErrorZone.setVisibility(View.GONE);
        View errorCloseButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_close_button);
        errorCloseButton.setOnClickListener(this::onErrorCloseClick);
        errorMessage = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_message);
        emailField.setOnFocusChangeListener(this::onEmailFocusChanged);
        // The text callback uses continueButton, which is assigned just below, so no text change
        // may happen between these two lines.
        AppUtils.addTextChangedCallback(emailField, this::refreshEmailState);
        continueButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.continue_with_email_button);
        continueButton.setOnClickListener(this::onContinueClick);
        // Set to 0 here and to -1 on a sent request; nothing else in this class reads it.
        UISetting.FaceTaggingPrivacyState.setValue(this, 0);

    }

    private void onErrorCloseClick(View view) {
        topErrorZone.setVisibility(View.GONE);
    }

    private void onEmailFocusChanged(View view, boolean hasFocus) {
        // Each time the field gains focus, the picker is requested again. Losing focus re-checks
        // the address and can show a suggestion.
        if (hasFocus) showHintPicker();
        else refreshEmailState();
        topErrorZone.setVisibility(View.GONE);
    }

    private void onContinueClick(View view) {
        // Disabled before anything else, so a second tap cannot start another task while this one
        // runs. In the offline branch, showError keeps the button disabled until the text or focus
        // changes.
        continueButton.setEnabled(false);

        if (NetworkUtil.isConnected(this)) {
            DeviceUtils.hideKeyboard(this);
            showWaitingScreen(true);
            final String email = emailField.getText().toString();
            // The address is stored before the request is sent, so it is kept even if the request
            // fails.
            DeviceSetting.EmailAddress.setValue(this, email);
            // The result comes back through onRenratroIdResponse; the task is kept so onDestroy can
            // cancel it.
            renratroIdCallTask = new SendOtpTask(this, email, true, this::onRenratroIdResponse);
            renratroIdCallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            UISetting.FaceTaggingPrivacyState.setValue(this, -1);
            UiEventTracker.logButtonPressed(this, UIView.Continue, UIEventScreen.EnterEmail);
        } else {
            DeviceUtils.hideKeyboard(this);
            showError(getString(R.string.no_network_error_msg));
        }
    }

    private void showHintPicker() {
        HintRequest hintRequest = new HintRequest.Builder().setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE)
                .build();
        // The request code 1000 passed below must match the check in onActivityResult, or the
        // picked account is ignored.
        PendingIntent pendingIntent = Credentials.getClient(this).getHintPickerIntent(hintRequest);
        try {
            startIntentSenderForResult(pendingIntent.getIntentSender(), 1000, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // If the picker cannot start, the failure is only logged and the user types the
            // address by hand.
            logger.error("Error - startIntentSenderForResult" + e);
        }
    }

    private void showError(String message) {
        continueButton.setEnabled(false);
        topErrorZone.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
        errorMessage.setTextColor(getColor(com.renratro.android.mediabackup.vault.att.R.color.white_color));
        topErrorZone.setBackgroundResource(com.renratro.android.mediabackup.vault.att.R.color.v2_error_red);
        // The close button is looked up on every call and tinted white to match the red banner.
        ImageView errorCloseButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.error_close_button);
        errorCloseButton.setColorFilter(getColor(com.renratro.android.mediabackup.vault.att.R.color.white_color));
    }

    public final void onSuggestionClick(String suggestedEmail, View view) {
        // setText fires the text callback. Since the text now equals the suggestion,
        // refreshEmailState hides the footnote and re-checks the button. clearFocus can trigger
        // the same check through the focus listener.
        emailField.setText(suggestedEmail);
        emailField.clearFocus();
        footNoteZone.setVisibility(View.GONE);
    }


    /**
     * Swaps the form and the loading image. Neither branch touches the Continue button, so its
     * state comes from the caller.
     */
    public final void showWaitingScreen(boolean showing) {
        View mainScreen = findViewById(com.renratro.android.mediabackup.vault.att.R.id.enter_email_screen);
        ImageView loadingAnimation = findViewById(com.renratro.android.mediabackup.vault.att.R.id.waiting_screen);
        if (showing) {
            mainScreen.setVisibility(View.GONE);
            loadingAnimation.setVisibility(View.VISIBLE);
            // Builds an android.resource URI from this package and a numeric resource id, and
            // Glide loads it into the image view.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131230844");
            Glide.with(this)
                    .load(uri).into(loadingAnimation);
            FS.unmask(loadingAnimation);
        } else {
            mainScreen.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            // Only RESULT_OK is handled. A cancelled picker leaves the field as it was.
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                // setText runs refreshEmailState through the text callback, so the picked address
                // is validated like typed text.
                emailField.setText(credential.getId());
                UiEventTracker.logActionPerformed(this, UIEventAction.EmailSelectedFromHint, UIEventScreen.EnterEmail, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window while the address is
        // shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(com.renratro.android.mediabackup.vault.att.R.layout.activity_vp3_enter_email);
        WindowInsetsHelper.setupEdgeToEdge(this, com.renratro.android.mediabackup.vault.att.R.id.activity_vp3_enter_email);
        // Must follow setContentView and the edge-to-edge setup, because initViews looks up views
        // from the inflated layout.
        initViews();
        UiEventTracker.logScreenShownSimple(this, UIEventScreen.EnterEmail);
        AnalyticsTracker2.flush();
    }

    @Override
    public void onDestroy() {
        // renratroIdCallTask may still be null here if Continue was never pressed with a
        // connection. Cancelling before super.onDestroy keeps a late response from reaching a
        // destroyed activity.
        TaskUtils.cancelTask(renratroIdCallTask);
        super.onDestroy();
    }
}
