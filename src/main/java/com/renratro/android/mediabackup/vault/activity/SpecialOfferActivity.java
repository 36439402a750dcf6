/*
 * Lets the user type a store ID and redeem a special offer with it. The submit button starts
 * disabled and is enabled only while the input is non-empty; each text change also hides the error
 * line. Pressing it logs the ID and runs RedeemOfferTask, a StoreIdVerificationTask subclass. Its
 * result either launches the offer intent and closes this screen, or shows an error chosen from
 * the response status in the activity's errorText.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.StoreIdVerificationTask;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.WindowInsetsHelper;

import java.util.HashMap;
import java.util.Map;

public class SpecialOfferActivity extends AppCompatActivity {

    public Logger logger = LoggerFactory.getLogger(SpecialOfferActivity.class);

    private void onBackClicked(View v) {
        // Back in the toolbar behaves like the system back key.
        onBackPressed();
    }

    private void onRedeemClicked(View v) {
        redeemOffer();
    }

    /**
     * Both views are assigned in onCreate and then read by the text-change callback and the redeem
     * task, so they are null until onCreate has run.
     */
    public EditText storeIdInput;
    public TextView errorText;

    /**
     * Runs on every text change. Clearing the error hides a stale message as soon as the user
     * edits. TextUtils.isEmpty checks only length, so "" disables the button while a single space
     * enables it.
     */
    public final void updateSubmitState(Button submitButton) {
        errorText.setVisibility(View.GONE);
        submitButton.setEnabled(!TextUtils.isEmpty(storeIdInput.getText()));
    }

    public final void redeemOffer() {
        // The map is sized for its one storeId entry, which is logged with the button press.
        Map<String, String> eventProperties = new HashMap<>(1);
        String storeId = storeIdInput.getText().toString();
        eventProperties.put("storeId", storeId);
        UiEventTracker.logButtonPressedWithMap(this, UIView.ConfirmRedeemOffer, UIEventScreen.StoreIdVerificationScreen, eventProperties);
        // Each press builds and runs a new task with the text as it is at that moment.
        RedeemOfferTask redeemOfferTask = new RedeemOfferTask(this, storeId);
        redeemOfferTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_offer);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_special_offer);
        storeIdInput = findViewById(R.id.activity_special_offer_text);
        errorText = findViewById(R.id.activity_special_offer_error);
        TextView titleView = findViewById(R.id.activity_main_toolbar_title);
        titleView.setText(com.renratro.android.mediabackup.vault.R.string.special_offer_screen_name);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        View backButton = findViewById(R.id.toolbar_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(SpecialOfferActivity.this::onBackClicked);


        Button submitButton = findViewById(R.id.activity_special_offer_button);
        // Starts disabled because the input begins empty and the callback only runs when the text
        // changes.
        submitButton.setEnabled(false);

        submitButton.setOnClickListener(SpecialOfferActivity.this::onRedeemClicked);

        AppUtils.addTextChangedCallback(storeIdInput, () -> updateSubmitState(submitButton));

        UiEventTracker.logScreenShownSimple(this, UIEventScreen.StoreIdVerificationScreen);
    }

    /**
     * An inner, non-static class, so the task can call the activity's startActivity and finish and
     * write its errorText field.
     */
    @SuppressLint("StaticFieldLeak")
    public class RedeemOfferTask extends StoreIdVerificationTask {

        public RedeemOfferTask(Activity activity, String storeId) {
            super(activity, storeId, true);
        }

        @Override
        public void onPostExecute(SpecialOfferResponse response) {
            // The base handling runs first; contextRef is inherited, and once it has been cleared
            // nothing further happens and no error is shown.
            super.onPostExecute(response);
            Context context = contextRef.get();
            if (context == null)
                return;

            // Success is logged only when the response is non-null, the offer is valid and
            // offerUrl is non-empty, a stricter test than the branch below, which checks only
            // isOfferValid.
            UiEventTracker.logStoreIdVerification(context, storeId, response != null && response.isOfferValid() && !TextUtils.isEmpty(response.offerUrl));

            // The unknown-error message stays for a null response, a null status, or a status the
            // switch does not list. For example, status OFFER_EXPIRED on an invalid offer shows
            // special_offer_expired.
            int errorMsgId = com.renratro.android.mediabackup.vault.R.string.special_offer_error_unknown;
            if (response != null && response.status != null) {
                if (response.isOfferValid()) {
                    SpecialOfferActivity.this.startActivity(SpecialOfferResponse.getOfferLaunchIntent(response, context, storeId));
                    // Finishing after the launch keeps the form off the back stack.
                    SpecialOfferActivity.this.finish();
                } else {
                    switch (response.status) {
                        case OFFER_INVALID:
                            errorMsgId = com.renratro.android.mediabackup.vault.R.string.special_offer_invalid;
                            break;
                        case OFFER_EXPIRED:
                            errorMsgId = com.renratro.android.mediabackup.vault.R.string.special_offer_expired;
                            break;
                        case OFFER_REDEEMED:
                            errorMsgId = com.renratro.android.mediabackup.vault.R.string.special_offer_already_redeemed;
                            break;
                    }
                    showErrorMessage(errorMsgId);
                }
            } else {
                showErrorMessage(errorMsgId);
            }
        }

        /**
         * The message stays until the next text change, when updateSubmitState hides it again.
         */
        public final void showErrorMessage(@StringRes int msgId) {
            errorText.setText(msgId);
            errorText.setVisibility(View.VISIBLE);
        }
    }
}
