/*
 * Lets the user enter a new phone number, checks it as it is typed, and starts a SendOtpTask
 * request for it. onCreate wires up the input field, the buttons and the education link, and
 * registers updateContinueState to run on text changes. Focusing the field opens the credentials
 * phone-number hint picker; its result comes back in onActivityResult under request code 1001 and
 * fills the field. Continue saves the parsed number and send type to DeviceSetting, opens an
 * animation screen and runs SendOtpTask. The task's callback brings this screen back and shows an
 * error for an invalid-number response, and onDestroy passes any held task to TaskUtils.cancel.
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
import android.widget.Button;
import android.widget.EditText;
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
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.SendOtpTask;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.TextChangeWatcher;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

public class UpdateMdnEditMdnActivity extends AppCompatActivity {
    public final Logger log = LoggerFactory.getLogger(UpdateMdnEditMdnActivity.class);
    public EditText mdnInput;
    public Button continueButton;
    public TextView errorText;
    /**
     * Kept so onDestroy can pass the running request to TaskUtils.cancel. It stays null until
     * Continue is first pressed, and each later press replaces it with a new task.
     */
    public SendOtpTask sendOtpTask;
    /**
     * Applied through an InputFilter.LengthFilter in onCreate, so the field never holds more than
     * 14 characters, whether they are typed, pasted or set from the hint picker.
     */
    public final int maxMdnLength = 14;
    /**
     * Starts true for each new instance of the activity.
     */
    public boolean firstInput = true;

    /**
     * Any edit hides the error. The button is enabled only while parseMdn accepts the text, and
     * EnteredMDN is logged once per activity instance because of firstInput.
     */
    private void updateContinueState() {
        String mdn = AppUtils.parseMdn(this, mdnInput.getText().toString());
        errorText.setVisibility(View.GONE);
        continueButton.setEnabled(mdn != null);
        if (mdn != null) {
            // The keyboard closes as soon as the text parses, so a complete number hides it
            // without a Done press. Every later edit that still parses hides it again.
            DeviceUtils.hideKeyboard(this);
            if (firstInput) {
                UiEventTracker.logActionPerformed(this, UIEventAction.EnteredMDN, UIEventScreen.EnterMDN, null);
                firstInput = false;
            }
        }
    }

    // The callback response for the SendOtpTask
    private void handleSendOtpResponse(RenratroIdCallResponse response) {
        log.d("RenratroIdEnterMdnActivity - callBack - handleSendOtpResponse");

        // Brings this screen back to the front. CLEAR_TOP finishes the activities stacked above an
        // existing instance in the task, such as the animation screen started by
        // onContinueClicked.
        Intent intent = new Intent(this, UpdateMdnEditMdnActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Handle the case when the mdn is invalid and display an error message
        if (response != null && RenratroIdCallResponse.Status.Type.ResponseCodeInvalidMDN.getValue()
                .equals(response.code) && response.message != null && RenratroIdCallResponse.Status.Type.ResponseMessageInvalidMDN.getValue()
                .equals(response.message)) {
            // Reached only when both the code and the message equal the invalid-number values. A
            // null response, or a match on only one of the two, shows no error.
            log.d("RenratroIdEnterMdnActivity - callBack - showInputError " + response.code + " message " + response.message);
            showInputError(getString(R.string.invalid_mdn));
        }
    }

    public final void onMdnFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            // Runs on every gain of focus, so the hint picker opens again each time the user comes
            // back to the field.
            requestPhoneHint();
        }
    }

    private void onCancelClicked(View v) {
        UiEventTracker.logButtonPressed(this, UIView.Cancel, UIEventScreen.EnterMDN);
        // Cancel and back each report their own button event and then take the normal back path,
        // which leaves this screen without sending anything.
        onBackPressed();
    }

    private void onBackClicked(View v) {
        UiEventTracker.logButtonPressed(this, UIView.Back, UIEventScreen.EnterMDN);
        onBackPressed();
    }

    private void onContinueClicked(View v) {
        // Parsed again rather than reused from updateContinueState. The button is enabled only
        // while parseMdn returns non-null, so what gets stored is parseMdn's result, not the raw
        // text.
        String mdn = AppUtils.parseMdn(this, mdnInput.getText().toString());
        // The number and send type are saved to device settings first. The animation screen then
        // opens over this one while the request runs.
        DeviceSetting.Mdn.setValue(this, mdn);
        DeviceSetting.SendOtpType.setValue(this, "mdn");

        startActivity(new Intent(this, RenratroIdAnimationActivity.class));

        sendOtpTask = new SendOtpTask(this, mdn, false, this::handleSendOtpResponse);
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it on
        // the default serial executor. Its result comes back through handleSendOtpResponse.
        sendOtpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        UiEventTracker.logButtonPressed(this, UIView.Verify, UIEventScreen.EnterMDN);
    }

    /**
     * Both education handlers only dismiss the sheet. The only difference is which dialog button
     * showEducationDialog wires to each one.
     */
    public static void onEducationCloseClicked(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    public static void onEducationContinueClicked(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    private void showEducationDialog(View view) {
        UiEventTracker.logButtonPressed(this, UIView.UpdateMDNEducation, UIEventScreen.EnterMDN);
        UiEventTracker.logDialogShown(this, UIView.UpdateMDNEducation);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View dialogView = bottomSheetDialog.getLayoutInflater()
                .inflate(com.renratro.android.mediabackup.vault.att.R.layout.dialog_update_mdn_education, null);
        dialogView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.dialog_close_button)
                .setOnClickListener(newView -> UpdateMdnEditMdnActivity.onEducationCloseClicked(bottomSheetDialog, newView));
        dialogView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.dialog_continue_button)
                .setOnClickListener(newView -> UpdateMdnEditMdnActivity.onEducationContinueClicked(bottomSheetDialog,
                        newView));
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.setDismissWithAnimation(true);
        // Touches outside the sheet do not close it. Back-press cancelling is left at its default,
        // so the sheet closes through its two buttons or the back key.
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
    }

    //request google smart lock phone hint helper
    private void requestPhoneHint() {
        // Asks only for phone-number hints, and the picker shows a cancel button.
        HintRequest hintRequest = new HintRequest.Builder().setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(
                true).build()).setPhoneNumberIdentifierSupported(true).build();

        PendingIntent intent = Credentials.getClient(this).getHintPickerIntent(hintRequest);

        try {
            // onActivityResult checks for request code 1001 to recognise the picker result. A
            // failure to launch is only logged, and the user can still type the number.
            startIntentSenderForResult(intent.getIntentSender(), 1001, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            log.f("Error - startIntentSenderForResult" + e);
        }
    }

    // show input error
    private void showInputError(String errorMessage) {
        // Continue is disabled while the message shows. The next edit hides the message and
        // re-enables the button if the text parses.
        continueButton.setEnabled(false);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Obtain the phone number from the result
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            // The picked credential id has its first two characters dropped before it fills the
            // field. The text watcher registered in onCreate sees this change just as it sees
            // typed input, and the length filter still applies.
            mdnInput.setText(credential.getId()
                    .substring(2));
            UiEventTracker.logActionPerformed(this, UIEventAction.MDNSelectedFromHint, UIEventScreen.EnterMDN, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.att.R.layout.activity_enter_update_mdn);
        WindowInsetsHelper.setupEdgeToEdge(this, com.renratro.android.mediabackup.vault.att.R.id.activity_reset_password);
        UiEventTracker.logScreenShownSimple(this, UIEventScreen.EnterMDN);
        LinearLayout mdnInputSpace = (LinearLayout) findViewById(com.renratro.android.mediabackup.vault.att.R.id.mdn_input_space);
        continueButton = (Button) findViewById(com.renratro.android.mediabackup.vault.att.R.id.continue_button);
        findViewById(com.renratro.android.mediabackup.vault.att.R.id.cancel_button).setOnClickListener(this::onCancelClicked);
        findViewById(com.renratro.android.mediabackup.vault.att.R.id.back_button).setOnClickListener(this::onBackClicked);
        errorText = (TextView) findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_error_text);
        TextInputLayout mdnInputLayout = (TextInputLayout) mdnInputSpace.findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_layout);
        mdnInputLayout.setHint(getString(R.string.phone_input_hint));
        mdnInput = (EditText) mdnInputSpace.findViewById(com.renratro.android.mediabackup.vault.att.R.id.input_item_edit);
        // The phone input type brings up a dial-style keyboard. setFilters replaces any filters
        // set by the layout with the single length cap.
        mdnInput.setInputType(InputType.TYPE_CLASS_PHONE);
        InputFilter[] fa = new InputFilter[1];
        fa[0] = new InputFilter.LengthFilter(maxMdnLength);
        mdnInput.setFilters(fa);
        // Continue is enabled only through updateContinueState, so until the first edit it keeps
        // whatever state the layout gives it.
        mdnInput.addTextChangedListener(new TextChangeWatcher(mdnInput, this::updateContinueState));
        mdnInput.setOnFocusChangeListener(this::onMdnFocusChanged);
        continueButton.setOnClickListener(this::onContinueClicked);
        // Tapping the update-number message opens the education bottom sheet.
        findViewById(com.renratro.android.mediabackup.vault.att.R.id.update_mdn_message).setOnClickListener(this::showEducationDialog);
    }

    @Override
    public void onDestroy() {
        // The task is handed to TaskUtils.cancel before the base teardown. sendOtpTask is still
        // null here if Continue was never pressed.
        TaskUtils.cancel(sendOtpTask);
        super.onDestroy();
    }
}
