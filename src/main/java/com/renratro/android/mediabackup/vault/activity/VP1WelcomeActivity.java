/*
 * Runs the email entry step of sign-up: it collects an address, checks it, and starts sending a
 * one-time code. onCreate secures the window, then initViews wires the listeners, and then
 * initViewPager starts a self-rescheduling carousel on carouselHandler. Each edit and each loss of
 * focus runs updateEmailState, which shows a correction hint and enables the continue button only
 * for a valid format. Gaining focus opens the Google account hint picker, whose result fills the
 * field in onActivityResult. Continue stores the address in DeviceSetting and, when online, opens
 * the animation screen and runs SendOtpTask; onDestroy cancels that task and the pending carousel
 * callbacks.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.WelcomePagerAdapter;
import com.renratro.android.obfuscated.SendOtpTask;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.UrlOpener;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.EmailSuggester;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.ClickableSpanHelper;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.NetworkUtil;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.material.textfield.TextInputLayout;

public class VP1WelcomeActivity extends AppCompatActivity
{
    private static final int CAROUSEL_INTERVAL = 5000; // Time to next screen rotation in milliseconds.
    /**
     * Number of pages the carousel cycles through; pageIndex wraps modulo this value.
     */
    private static final int NUM_SCREENS = 3;
    /**
     * Matched in onActivityResult to recognise the hint picker's result.
     */
    private static final int REQ_CODE_HINT_PICKER = 1000;
    public final Logger logger = LoggerFactory.getLogger(VP1WelcomeActivity.class);
    public ScrollView scrollView;
    public EditText emailInput;
    public View footNoteZone;
    public TextView emailSuggestionText;
    /**
     * Makes sure the EnteredEmail event is logged once per activity instance, the first time the
     * text has a valid format.
     */
    public boolean shouldTrackEmail = true;
    public Button continueButton;
    public SendOtpTask signUpTask;
    public Handler carouselHandler;
    public ViewPager2 pager;
    /**
     * Page the next carousel tick will show; both advanceCarousel and onPageSelected write it.
     */
    public int pageIndex;
    /**
     * Zero means "not measured yet"; the first global layout stores the visible height here as the
     * no-keyboard baseline.
     */
    public int initialWindowHeight = 0;
    public View errorZone;
    public TextView errorMessage;

    /**
     * Offers only Google accounts, with email identifiers and a cancel button. The choice comes
     * back through onActivityResult under REQ_CODE_HINT_PICKER; if the intent cannot be sent, the
     * failure is only logged and the field can still be typed into.
     */
    private void launchHintPicker()
    {
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes(
                        IdentityProviders.GOOGLE)
                .build();

        PendingIntent intent = Credentials.getClient(this).getHintPickerIntent(hintRequest);
        try
        {
            startIntentSenderForResult(intent.getIntentSender(), REQ_CODE_HINT_PICKER, null, 0, 0, 0);
        }
        catch(IntentSender.SendIntentException e)
        {
            logger.error("Error - startIntentSenderForResult" + e);
        }
    }

    private void showError(String message)
    {
        // The button stays disabled until updateEmailState runs again on valid text.
        continueButton.setEnabled(false);
        errorZone.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
        errorMessage.setTextColor(getColor(R.color.white_color));
        errorZone.setBackgroundResource(R.color.v2_error_red);
        ((ImageView)findViewById(R.id.error_close_button)).setColorFilter(getColor(R.color.white_color));
    }

    public final void advanceCarousel()
    {
        // Shows pageIndex first, then moves it on. For example, at index 2 it shows page 2 and
        // wraps to 0. After a swipe to page 1, onPageSelected sets index 1, the next tick stays on
        // page 1, and the one after moves on to page 2.
        pager.setCurrentItem(pageIndex, true);
        pageIndex = (pageIndex + 1) % NUM_SCREENS;
        // Reschedules itself every 5000 ms until onDestroy clears the handler.
        carouselHandler.postDelayed(this::advanceCarousel, CAROUSEL_INTERVAL);
    }

    /**
     * Runs on every text change and when the field loses focus. Empty text disables the button and
     * returns early, so the foot note keeps its previous state.
     */
    public final void updateEmailState()
    {
        String fullFrmSuggest = emailInput.getText().toString();
        if(TextUtils.isEmpty(fullFrmSuggest))
        {
            continueButton.setEnabled(false);
            return;
        }
        // If the suggester returns text different from the input, that text is offered as a
        // correction.
        String emailSuggestion = EmailSuggester.getSuggestion(fullFrmSuggest);
        boolean isValidEmailFormat = EmailValidator.isValid(fullFrmSuggest);
        // A hint is shown only for a valid format whose suggestion differs from what was typed.
        boolean hasValidEmailChanged = isValidEmailFormat && !emailInput.getText().toString().contentEquals(emailSuggestion);
        if(hasValidEmailChanged)
        {
            String emailUpdateHint = getString(com.renratro.android.mediabackup.vault.R.string.email_suggestion_text, emailSuggestion);
            String updateBtnTxt = getString(com.renratro.android.mediabackup.vault.R.string.email_suggestion_update_text);
            emailSuggestionText.setText(Html.fromHtml(emailUpdateHint + " <u>" + updateBtnTxt + "</u>", Html.FROM_HTML_MODE_LEGACY));
            footNoteZone.setVisibility(View.VISIBLE);
            footNoteZone.findViewById(R.id.foot_note_error_sign).setVisibility(View.VISIBLE);
            emailSuggestionText.setVisibility(View.VISIBLE);
            // The lambda captures this pass's suggestion, so a click applies the suggestion
            // computed for the text at that moment.
            emailSuggestionText.setOnClickListener(v -> applySuggestion(emailSuggestion, v));
        }
        else if(emailInput.getText().toString().contentEquals(EmailSuggester.getSuggestion(emailInput.getText().toString())))
        {
            footNoteZone.setVisibility(View.GONE);
        }
        if(shouldTrackEmail && isValidEmailFormat)
        {
            UiEventTracker.logActionPerformed(this, UIEventAction.EnteredEmail, UIEventScreen.EnterEmail, null);
            shouldTrackEmail = false;
        }
        // The button follows format validity alone, whether or not a correction is pending.
        continueButton.setEnabled(isValidEmailFormat);
    }

    public final int getVisibleHeight()
    {
        Rect rect = new Rect();
        // The visible display frame excludes the area covered by the soft keyboard, so this height
        // shrinks while the keyboard is up.
        scrollView.getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    public final void initViews()
    {
        scrollView = findViewById(R.id.welcome_scrollview);
        LinearLayout inputLayout = findViewById(R.id.email_input_space);
        footNoteZone = findViewById(R.id.foot_note_zone);
        emailSuggestionText = footNoteZone.findViewById(R.id.foot_note_text);
        TextView signInTitle = inputLayout.findViewById(R.id.input_item_title);
        signInTitle.setText(com.renratro.android.mediabackup.vault.R.string.enter_email_to_start);
        emailInput = findViewById(R.id.input_item_edit);
        TextInputLayout textInputLayout = inputLayout.findViewById(R.id.input_layout);
        textInputLayout.setHint(getString(com.renratro.android.mediabackup.vault.R.string.sign_up_email_hint));
        errorZone = findViewById(R.id.top_error_zone);
        findViewById(R.id.error_close_button).setOnClickListener(this::hideError);
        errorMessage = findViewById(R.id.error_message);
        if(PermissionCheck.targetsAtLeast35(this))
        {
            // Keeps the keyboard hidden when the screen opens and pans the window instead of
            // resizing it when the keyboard appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        emailInput.setOnFocusChangeListener(this::onEmailFocusChanged);
        // Every edit re-runs the validation and hint logic.
        AppUtils.addTextChangedCallback(emailInput, this::updateEmailState);
        continueButton = findViewById(R.id.continue_with_email_button);
        continueButton.setOnClickListener(this::onContinueClicked);
        // Resets this state to 0 whenever the screen is built; onContinueClicked later sets it to
        // -1.
        UISetting.FaceTaggingPrivacyState.setValue(this, 0);
        // Make the terms and privacy links clickable
        TextView eulaTextView = findViewById(R.id.eula_text_view);
        ClickableSpanHelper.makeClickable(eulaTextView, getString(com.renratro.android.mediabackup.vault.R.string.terms_of_service), getColor(R.color.black_color), this::openTermsOfService, true);
        ClickableSpanHelper.makeClickable(eulaTextView, getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy), getColor(R.color.black_color), this::openPrivacyPolicy, true);
        ClickableSpanHelper.makeClickable(eulaTextView, getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy_renratro), getColor(R.color.black_color), this::openRenratroPrivacyPolicy, true);

        // Must exist before initViewPager calls advanceCarousel, which posts to it at once.
        carouselHandler = new Handler();
        // Called on every layout pass; onGlobalLayout uses it both to take the baseline and to
        // detect the keyboard.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);
    }

    public final void hideError(View view)
    {
        errorZone.setVisibility(View.GONE);
    }

    public final void initViewPager()
    {
        pager = findViewById(R.id.welcome_new_view_pager);
        pager.setAdapter(new WelcomePagerAdapter(this));
        ViewPager2.OnPageChangeCallback pageListener = new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                pageIndex = pager.getCurrentItem();
            }
        };
        pager.registerOnPageChangeCallback(pageListener);
        advanceCarousel();
    }

    public final boolean isKeyboardOpen()
    {
        // For example, a baseline of 2000 px and 1200 px visible means the keyboard is open.
        return initialWindowHeight > getVisibleHeight();
    }

    public final void onEmailFocusChanged(View view, boolean hasFocus)
    {
        if (hasFocus)
        {
            // Every time the field gains focus, the picker opens again.
            launchHintPicker();
        }
        else if(!hasFocus)
        {
            updateEmailState();
        }
        errorZone.setVisibility(View.GONE);
        // The banner is hidden on every focus change, so an earlier network error disappears once
        // the user returns to the field.
        errorZone.bringToFront();
    }

    public final void applySuggestion(String suggestion, View v)
    {
        // setText fires the text callback, so updateEmailState re-checks the corrected address.
        emailInput.setText(suggestion);
        // Dropping focus also runs the focus-loss path, which validates again.
        emailInput.clearFocus();
        footNoteZone.setVisibility(View.GONE);
    }

    public final void onContinueClicked(View view)
    {
        String email = emailInput.getText().toString();
        // The address and the code type are saved before the network check, so they persist even
        // when offline.
        DeviceSetting.EmailAddress.setValue(this, email);
        DeviceSetting.SendOtpType.setValue(this, "email");
        if(NetworkUtil.isConnected(this))
        {
            Intent intent = new Intent(this, RenratroIdAnimationActivity.class);
            // The animation screen is started before the task runs, so it is on screen while the
            // code request is in flight.
            startActivity(intent);
            signUpTask = new SendOtpTask(this, email, true, null);
            // Runs on the shared thread pool rather than serially; the reference is kept so
            // onDestroy can cancel it.
            signUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            UISetting.FaceTaggingPrivacyState.setValue(this, -1); //Reset face tagging privacy state.
            UiEventTracker.logButtonPressed(this, UIView.Continue, UIEventScreen.EnterEmail);
        }
        else
        {
            DeviceUtils.onNoNetwork(this);
            showError(getString(com.renratro.android.mediabackup.vault.R.string.no_network_error_msg));
        }
    }

    public final void openTermsOfService()
    {
        UiEventTracker.logLinkClicked(this, UIView.TermsOfService, UIEventScreen.EnterEmail);
        UrlOpener.openUrl(this, getString(com.renratro.android.mediabackup.vault.R.string.terms_condition_url));
    }

    public final void openPrivacyPolicy()
    {
        UiEventTracker.logLinkClicked(this, UIView.PrivacyPolicy, UIEventScreen.EnterEmail);
        UrlOpener.openUrl(this, getString(com.renratro.android.mediabackup.vault.R.string.privacy_policy_url));
    }

    public final void openRenratroPrivacyPolicy()
    {
        UiEventTracker.logLinkClicked(this, UIView.PrivacyPolicy, UIEventScreen.EnterEmail);
        UrlOpener.openUrl(this, getString(com.renratro.android.mediabackup.vault.R.string.privacy_policy_url_renratro));
    }

    public final void scrollToBottom()
    {
        scrollView.scrollTo(0, scrollView.getBottom());
    }

    public final void onGlobalLayout()
    {
        if(initialWindowHeight == 0)
        {
            // The first layout pass only records the baseline, before any keyboard could be shown.
            initialWindowHeight = getVisibleHeight();
            return;
        }
        if(isKeyboardOpen())
        {
            // The 100 ms delay lets the pan or resize settle before scrolling, which keeps the
            // input and button in view.
            scrollView.postDelayed(this::scrollToBottom, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other request code leaves the field untouched.
        if(requestCode == REQ_CODE_HINT_PICKER && resultCode == RESULT_OK)
        {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            // setText triggers updateEmailState, so a picked address is validated like a typed
            // one.
            emailInput.setText(credential.getId());
            UiEventTracker.logActionPerformed(this, UIEventAction.EmailSelectedFromHint, UIEventScreen.EnterEmail, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and blanks the recent-apps preview while the address is
        // entered.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_asurionid_welcome_vp1);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.welcome_scrollview);

        initViews();
        // Must follow initViews, which creates carouselHandler.
        initViewPager();
        UiEventTracker.logScreenShownSimple(this, UIEventScreen.EnterEmail);
        AnalyticsTracker2.flush();

    }

    @Override
    public void onDestroy()
    {
        // Cancels any in-flight code request so it does not outlive the screen.
        TaskUtils.cancel(signUpTask);

        // Removes the pending carousel tick; otherwise advanceCarousel would keep rescheduling
        // itself after destruction.
        carouselHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }
}
