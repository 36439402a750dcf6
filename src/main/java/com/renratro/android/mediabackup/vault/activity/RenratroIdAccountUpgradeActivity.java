/*
 * Welcome-back screen for a returning user that either continues with the stored email or restarts
 * setup. It shows the stored email and switches the message and button to session-expired wording
 * when the account token has expired or the app was logged out by a security exception. Continue
 * with an email opens a spinner screen and sends a one-time code by email in the background; with
 * no stored email it clears the setup flags and opens a welcome screen.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.SendOtpTask;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.WindowInsetsHelper;

public class RenratroIdAccountUpgradeActivity extends AppCompatActivity {
    public final Logger logger = LoggerFactory.getLogger(RenratroIdAccountUpgradeActivity.class);
    public SendOtpTask accountTask;
    /**
     * Read once in onCreate and reused to choose the analytics screen for both the screen-shown
     * and button-pressed events.
     */
    public boolean tokenExpired;
    public Button continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asurionid_account_upgrade);

        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_asurionid_account_upgrade);

        tokenExpired = AppUtils.isRenratroIdTokenExpired(this);

        continueButton = findViewById(R.id.continue_button);
        TextView emailAddress = findViewById(R.id.activity_welcome_back_email);

        String emailText = (String)DeviceSetting.EmailAddress.getValue(this);
        if (emailText != null) {
            // Only the displayed text is lowercased; Continue sends the stored value unchanged.
            emailAddress.setText(emailText.toLowerCase());
        }

        if (tokenExpired || (Boolean) DeviceSetting.AppLoggedOutBySecurityException.getValue(this)) {
            TextView textView = findViewById(R.id.activity_welcome_back_message);
            textView.setText(getString(com.renratro.android.mediabackup.vault.R.string.enter_session_expired_message));
            continueButton.setText(getString(com.renratro.android.mediabackup.vault.R.string.sign_in));
        }

        // The email is captured when the screen is created, so a null here sends Continue down the
        // restart path even if a value is stored later.
        continueButton.setOnClickListener(v -> onContinueClicked(emailText, v));
        View contactSupport = findViewById(R.id.contact_support);
        contactSupport.setOnClickListener(this::onContactSupportClicked);

        UiEventTracker.logScreenShownSimple(this, tokenExpired ? UIEventScreen.ExistingUserTokenExpired : UIEventScreen.ExistingUserEnterEmail);
        AnalyticsTracker2.flush();
    }

    @Override
    public void onDestroy() {
        // Hands the OTP task to TaskUtils.cancelTask on destroy; the field is still null if
        // Continue never started one.
        TaskUtils.cancelTask(accountTask);
        super.onDestroy();
    }

    private void onContactSupportClicked(View view) {
        AppUtils.runBackgroundTask(this);
    }

    public final void onContinueClicked(String emailAddress, View view) {
        if (emailAddress == null) {
            // With no stored email, these four flags are reset to false so that setup starts over
            // from a welcome screen.
            DeviceSetting.AppLoggedOutBySecurityException.setValue(this, false);
            DeviceSetting.RenratroIdRefreshTokenExpired.setValue(this, false);
            DeviceSetting.SetupCompleted.setValue(this, false);
            DeviceSetting.RenratroIdSetupCompleted.setValue(this, false);
            UiEventTracker.logButtonPressed(this, UIView.Continue, tokenExpired ? UIEventScreen.ExistingUserTokenExpired : UIEventScreen.ExistingUserEnterEmail);

            Class welcomeClass = VP1WelcomeActivity.class;
            // When the feature_mdn_first resource is true, VP3WelcomeActivity replaces
            // VP1WelcomeActivity.
            if (ResourceUtils.getBooleanResource(this, R.bool.feature_mdn_first)) {
                welcomeClass = VP3WelcomeActivity.class;
            }
            Intent intent = new Intent(this, welcomeClass);
            startActivity(intent);

        } else {
            DeviceSetting.SendOtpType.setValue(this, "email");
            // The spinner screen opens before the task starts, and the task gets a null callback,
            // so this screen does not handle its result.
            startActivity(new Intent(this, RenratroIdAnimationActivity.class));
            accountTask = new SendOtpTask(this, emailAddress, false, null);
            accountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            UiEventTracker.logButtonPressed(this, UIView.Continue, tokenExpired ? UIEventScreen.ExistingUserTokenExpired : UIEventScreen.ExistingUserEnterEmail);
        }
    }
}
