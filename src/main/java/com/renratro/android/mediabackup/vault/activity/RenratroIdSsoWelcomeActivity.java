/*
 * Confirms the email stored for single sign-on and runs provisioning when the user continues.
 * Continue stores email as the OTP type and opens the animation screen. It then either provisions
 * with a valid stored access token or refreshes the token first, falling back to SendOtpTask if
 * the refresh yields no token. On provision success, a missing MDN leads to the MDN entry screen;
 * otherwise the flow goes through media permission, then notification permission, to
 * navigateToNextScreen, which picks the main sync activity or the cellular setup screen.
 * Permission results come back through onRequestPermissionsResult by request code.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.RenratroIdHelper;
import com.renratro.android.obfuscated.CancellableTask;
import com.renratro.android.obfuscated.ClassRegistry2;
import com.renratro.android.obfuscated.ClickableSpanHelper;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.ProvisioningHelper;
import com.renratro.android.obfuscated.SendOtpTask;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.UrlOpener;
import com.renratro.android.obfuscated.WindowInsetsHelper;

public class RenratroIdSsoWelcomeActivity extends AppCompatActivity implements ProvisionListener {
    public final Logger logger = LoggerFactory.getLogger(RenratroIdSsoWelcomeActivity.class);
    public SendOtpTask provisionTask;
    public String email;
    public CancellableTask refreshTokenTask;


    /**
     * When targetsAtLeast33 is true, this asks for notification permission and continues in
     * onRequestPermissionsResult under code 3904; otherwise it moves on at once.
     */
    private void requestPermissionsOrProceed() {
        if (PermissionCheck.targetsAtLeast33(this)) {
            PermissionCheck.requestNotificationPermission(this);
        } else {
            navigateToNextScreen();
        }
    }
    private void navigateToNextScreen() {
        // Nothing happens without a stored MDN. Both routes start a new task and clear the old
        // one, so back cannot return to this task's earlier screens.
        if (DeviceSetting.Mdn.getValue(this) != null) {
            // When the carrier check passes, the main sync activity opens directly with the
            // CallFilterApi extra; otherwise the cellular setup screen comes first.
            if (AppUtils.isAttCarrier(this)) {
                Intent mainActivityIntent = new Intent(this, ClassRegistry2.getInstance().getRequiredClass(R.id.sync_main_activity))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainActivityIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", true);
                startActivity(mainActivityIntent);
                finish();
            } else {
                Intent cellularActivityIntent = new Intent(this, CellularScreenActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(cellularActivityIntent);
                finish();
            }
        }
    }

    private void onContactSupportClicked(View view) {
        AppUtils.runBackgroundTask(this);
    }

    private void onSignInWithDifferentEmailClicked(View view) {
        startActivity(new Intent(this, VP1WelcomeActivity.class));
    }

    private void onContactSupportAgainClicked(View view) {
        AppUtils.runBackgroundTask(this);
    }

    private void onContinueClicked(View view) {
        // The OTP type is stored and the animation screen started before provisioning or the token
        // refresh begins.
        DeviceSetting.SendOtpType.setValue(this, "email");
        Intent intent = new Intent(this, RenratroIdAnimationActivity.class);
        startActivity(intent);

        // A valid stored access token goes straight to provisioning. Otherwise the stored refresh
        // token is sent through a CancellableTask on the thread-pool executor, and its result
        // arrives in handleRefreshTokenResponse.
        if (RenratroIdHelper.hasValidAccessToken(this)){
            ProvisioningHelper.startProvisioning(
                    this,
                    DeviceSetting.RenratroIdAccessToken.getValue(this),
                    ProvisionRequestType.Provision,
                    this
            );
        } else {
            refreshTokenTask = new CancellableTask(this, DeviceSetting.RenratroIdRefreshToken.getValue(this),
                    false, this::handleRefreshTokenResponse);
            refreshTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        UiEventTracker.logButtonPressed(this, UIView.Continue, UIEventScreen.SingleSignOn);
    }

    @Override
    public void onProvisionFailed(ProvisionResponse provisionResponse) {
        // A failed provision is only logged; the screen does not change.
        logger.d("ProvisionResponse onFailure ");

    }

    public final void handleRefreshTokenResponse(RenratroIdCallResponse renratroIdCallResponse) {
        logger.d("RenratroIdSsoWelcomeActivity - callBack - handleRefreshTokenResponse");
        // Set before the response is checked, so it is recorded whether or not the refresh
        // succeeded.
        DeviceSetting.RenratroIdSSOActiveBwTwoApps.setValue(this, true);
        // Provisioning reads the access token from DeviceSetting, not from the response object. A
        // null response or token falls back to SendOtpTask with the email read in onCreate, which
        // can itself be null.
        if (renratroIdCallResponse != null && renratroIdCallResponse.access_token != null) {
            ProvisioningHelper.startProvisioning(
                    this,
                    DeviceSetting.RenratroIdAccessToken.getValue(this),
                    ProvisionRequestType.Provision,
                    this
            );
        } else {
            provisionTask = new SendOtpTask(this, email,false, null);
            provisionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Each link handler logs the click against the EnterEmail screen and opens a URL string
     * resource; both privacy links log the same PrivacyPolicy view.
     */
    public final void openTermsOfService() {
        UiEventTracker.logLinkClicked(this, UIView.TermsOfService, UIEventScreen.EnterEmail);
        UrlOpener.openUrl(this, getString(com.renratro.android.mediabackup.vault.R.string.terms_condition_url));
    }

    public final void openPrivacyPolicy() {
        UiEventTracker.logLinkClicked(this, UIView.PrivacyPolicy, UIEventScreen.EnterEmail);
        UrlOpener.openUrl(this, getString(com.renratro.android.mediabackup.vault.R.string.privacy_policy_url));
    }

    public final void openRenratroPrivacyPolicy() {
        UiEventTracker.logLinkClicked(this, UIView.PrivacyPolicy, UIEventScreen.EnterEmail);
        UrlOpener.openUrl(this, getString(com.renratro.android.mediabackup.vault.R.string.privacy_policy_url_renratro));
    }

    @Override
    public void onProvisionSuccess() {
        logger.d("ProvisionResponse onSuccess ");
        DeviceSetting.RenratroIdSSOActiveBwTwoApps.setValue(this, true);
        // TextUtils.isEmpty treats null and empty alike, so either sends the user to MDN entry
        // before any permission step.
        if (TextUtils.isEmpty(DeviceSetting.Mdn.getValue(this))) {
            startActivity(new Intent(this, RenratroIdEnterMdnActivity.class));
        } else {
            // CLEAR_TOP brings an existing instance of this activity forward and closes activities
            // above it, such as the animation screen started on Continue.
            startActivity(new Intent(this, RenratroIdSsoWelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // With media access the flow moves on to the notification step. Without it, the layout
            // is covered by a white foreground while the storage request is made and logged.
            if (PermissionCheck.checkMediaAccess(this)) {
                requestPermissionsOrProceed();
            } else {
                findViewById(R.id.asurionid_sso_welcome_screen).setForeground(new ColorDrawable(ContextCompat.getColor(this, R.color.white_color)));
                PermissionCheck.requestStoragePermissions(this);
                UiEventTracker.logDialogShownWithMap(this, UIView.OSMediaPermissionsPopup,
                        UIEventScreen.PostProvisioningPermission, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sso_email_confirm);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_sso_email_confirm);

        Button continueButton = findViewById(R.id.sso_continue_button);
        TextView ssoBasedEmailView = findViewById(R.id.sso_based_email);

        // Can be null when no email is stored, and the label then keeps its layout text; the
        // lowercase form is used only for display.
        email = DeviceSetting.EmailAddress.getValue(this);

        if (email != null) {
            ssoBasedEmailView.setText(email.toLowerCase());
        }

        findViewById(R.id.sso_contact_support).setOnClickListener(this::onContactSupportClicked);
        findViewById(R.id.sign_in_with_different_email).setOnClickListener(this::onSignInWithDifferentEmailClicked);
        findViewById(R.id.sso_contact_support).setOnClickListener(this::onContactSupportAgainClicked);
        continueButton.setOnClickListener(this::onContinueClicked);

        UiEventTracker.logScreenShownSimple(this, UIEventScreen.SingleSignOn);


        /*---Terms of Service and Privacy Policy links---*/
        TextView eulaTextView = findViewById(R.id.eula_text_view);
        // Each call makes one string resource inside the EULA text clickable in black and wires it
        // to one of the link handlers.
        ClickableSpanHelper.makeClickable(
                eulaTextView,
                getString(com.renratro.android.mediabackup.vault.R.string.terms_of_service),
                getColor(R.color.black_color),
                this::openTermsOfService,
                true
        );
        ClickableSpanHelper.makeClickable(
                eulaTextView,
                getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy),
                getColor(R.color.black_color),
                this::openPrivacyPolicy,
                true
        );
        ClickableSpanHelper.makeClickable(
                eulaTextView,
                getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy_renratro),
                getColor(R.color.black_color),
                this::openRenratroPrivacyPolicy,
                true
        );
    }

    @Override
    public void onDestroy() {
        // Pending provisioning and refresh tasks are cancelled before the activity is torn down.
        TaskUtils.cancel(provisionTask);
        TaskUtils.cancel(refreshTokenTask);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 3904 goes to navigateToNextScreen whatever the result. Code 3902 logs whether the
        // first requested permission was granted, treating an empty result array as not granted,
        // then calls requestPermissionsOrProceed. Other codes are ignored.
        if (requestCode == 3904) {
            navigateToNextScreen();
        } else if (requestCode == 3902) {
            UiEventTracker.logButtonPressed(this, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ?
                    UIView.MediaPermissionAllowed : UIView.MediaPermissionDisabled, UIEventScreen.PostProvisioningPermission);
            requestPermissionsOrProceed();
        }
    }
}
