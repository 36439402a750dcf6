/*
 * Shows a settings-style screen of legal links: a toolbar with a title and back button, a terms
 * row, a privacy row and, when AppUtils reports either carrier check as true, a provider privacy
 * row. onCreate inflates the layout, applies edge-to-edge insets and logs the screen view, then
 * init wires each row through addSettingRow. Each link handler logs a link-click event under the
 * ProductTerms screen before it opens its URL string resource through UrlOpener.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.UrlOpener;
import com.renratro.android.obfuscated.WindowInsetsHelper;

public class ProductTermsActivity extends AppCompatActivity {

    /**
     * Back only finishes the activity, which returns to whatever screen started it.
     */
    private void onBackClicked(View v) {
        finish();
    }

    private void onTermsClicked(View v) {
        UiEventTracker.logLinkClicked(this, UIView.TermsOfService, UIEventScreen.ProductTerms);
        UrlOpener.openUrl(this, getString(R.string.terms_condition_url));
    }

    /**
     * The same carrier check used in init picks the analytics view, so the event tells the carrier
     * variant apart, but both variants open the same privacy_policy_url string.
     */
    private void onPrivacyClicked(View v) {
        if(AppUtils.isPrimaryCarrier(this) || AppUtils.isSecondaryCarrier(this)) {
            UiEventTracker.logLinkClicked(this, UIView.PrivacyPolicyCarrier, UIEventScreen.ProductTerms);
        } else {
            UiEventTracker.logLinkClicked(this, UIView.PrivacyPolicy, UIEventScreen.ProductTerms);
        }
        UrlOpener.openUrl(this, getString(R.string.privacy_policy_url));
    }

    /**
     * Logged under the same PrivacyPolicy view as the non-carrier privacy link, but opens the
     * separate privacy_policy_url_renratro resource.
     */
    private void onProviderPrivacyClicked(View v) {
        UiEventTracker.logLinkClicked(this, UIView.PrivacyPolicy, UIEventScreen.ProductTerms);
        UrlOpener.openUrl(this, getString(R.string.privacy_policy_url_renratro));
    }

    /**
     * View IDs come from the att R class while the label strings come from the base R class. Every
     * lookup here needs the layout set first, so onCreate calls init only after setContentView.
     */
    private void init() {
        View mainHeader = findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_settings_main_header);
        ((TextView) mainHeader.findViewById(com.renratro.android.mediabackup.vault.att.R.id.toolbar_title)).setText(R.string.settings_terms_title);
        mainHeader.findViewById(com.renratro.android.mediabackup.vault.att.R.id.toolbar_back_button).setOnClickListener(ProductTermsActivity.this::onBackClicked);
        addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.settings_terms_terms_conditions,
                R.string.settings_terms_condition,
                ProductTermsActivity.this::onTermsClicked);
        addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.settings_terms_privacy_policy, R.string.settings_terms_privacy, ProductTermsActivity.this::onPrivacyClicked);

        // The third row is wired only when either carrier check is true; otherwise it keeps the
        // visibility the layout gives it and has no click handler.
        if(AppUtils.isPrimaryCarrier(this) || AppUtils.isSecondaryCarrier(this)) {
            findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_terms_privacy_policy_renratro).setVisibility(View.VISIBLE);
            addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.settings_terms_privacy_policy_renratro, R.string.signing_in_privacy_renratro, ProductTermsActivity.this::onProviderPrivacyClicked);
        }

    }

    /**
     * Each row view must contain settings_row_text and settings_row_icon children; if viewId is
     * not in the layout, findViewById returns null and the first call on rowView throws. The icon
     * is set GONE so that the row shows text only.
     */
    public final void addSettingRow(int viewId, int resId, View.OnClickListener clickListener) {
        View rowView = findViewById(viewId);
        rowView.setVisibility(View.VISIBLE);
        ((TextView) rowView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_text)).setText(resId);
        rowView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_icon).setVisibility(View.GONE);
        rowView.setOnClickListener(clickListener);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The layout must be set before the insets helper and init look up views by ID.
        setContentView(com.renratro.android.mediabackup.vault.att.R.layout.activity_settings_terms);
        WindowInsetsHelper.setupEdgeToEdge(this, com.renratro.android.mediabackup.vault.att.R.id.activity_settings_terms);
        UiEventTracker.logScreenShownSimple(this, UIEventScreen.ProductTerms);

        init();
    }
}
