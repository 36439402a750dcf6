/*
 * Builds the account screen: onCreateView inflates the layout, and once the activity exists
 * bindSettings fills every settings row from stored device, sync, storage and UI settings, showing
 * or hiding rows by plan and by resource feature flags. Row clicks open other activities or web
 * views, and two switches control app lock and cellular backup. Turning app lock off first asks
 * for device credential confirmation, with the result handled in onActivityResult, which puts the
 * switch back on if confirmation fails. The static backupSwitch and refreshCallback let other code
 * reach the live switch and are cleared in onDestroyView.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AccountInfoActivity;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.ProductTermsActivity;
import com.renratro.android.mediabackup.vault.activity.ShareAppActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ByteUnits;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.MainTabHelper;
import com.renratro.android.obfuscated.UiEventTracker;
import com.fullstory.FS;

import java.math.RoundingMode;
import java.util.Locale;

public class AccountFragment extends Fragment {
    public static final Logger logger = LoggerFactory.getLogger(AccountFragment.class);

    public View rootView;
    public Activity activity;

    /**
     * Static so setBackupSwitchChecked can reach the switch of whichever view is currently bound;
     * set in bindSettings and nulled in onDestroyView so the field does not keep a destroyed view.
     */
    @Nullable
    public static SwitchCompat backupSwitch;

    /**
     * Run after each cellular backup switch change; set through setRefreshCallback and cleared in
     * onDestroyView.
     */
    @Nullable
    public static Runnable refreshCallback;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays while
        // the fragment's window shows it.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        rootView = inflater.inflate(com.renratro.android.mediabackup.vault.att.R.layout.fragment_account_screen, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached for the click handlers, bindSettings and getStorageSummary; when detached the
        // method returns before binding, so rows keep their layout defaults.
        activity = getActivity();
        if (activity == null) {
            return;
        }

        bindSettings();

        UiEventTracker.logScreenShownSimple(activity, UIEventScreen.Account);
    }

    /**
     * Only a device with a secure keyguard that can supply a confirm-credential intent gets the
     * prompt; the method then returns and onActivityResult finishes the change. In every other
     * case app lock is turned off at once with no confirmation.
     */
    private void requestDeviceUnlock() {
        KeyguardManager keyguardManager = (KeyguardManager) requireActivity().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
            String appName = getString(R.string.app_name);
            Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.system_unlock_screen_title, appName), getString(R.string.system_unlock_screen_message, appName));
            if (authIntent != null) {
                // Request code 1111 must match the check in onActivityResult, or the result is
                // ignored and the lock stays on.
                startActivityForResult(authIntent, 1111);
                UiEventTracker.logScreenShownSimple(requireActivity(), UIEventScreen.AppUnlock);
                return;
            }
        }
        AppUtils.setAppLockEnabled(activity, false, UIEventScreen.Account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1111) {
            return;
        }
        // Fetched again because the fragment can be detached while the credential screen is in
        // front.
        Activity current = getActivity();
        if (current == null) {
            return;
        }
        // Only a confirmed credential turns the lock off; a cancel or failure leaves it on and
        // resets the switch to match.
        if (resultCode == Activity.RESULT_OK) {
            AppUtils.setAppLockEnabled(current, false, UIEventScreen.Account);
        } else {
            restoreSecureAppSwitch();
        }
    }

    /**
     * Puts the secure-app switch back to checked without side effects: the listener is removed
     * first, because setChecked(true) with it attached would call onSecureAppChanged with true and
     * enable the lock a second time. Returns quietly if the view, the row or the switch is absent.
     */
    private void restoreSecureAppSwitch() {
        if (rootView == null) {
            return;
        }
        View row = rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.secure_app_setting);
        SwitchCompat secureAppSwitch = row == null ? null : row.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_switch);
        if (secureAppSwitch == null) {
            return;
        }
        secureAppSwitch.setOnCheckedChangeListener(null);
        secureAppSwitch.setChecked(true);
        secureAppSwitch.setOnCheckedChangeListener(this::onSecureAppChanged);
    }

    /**
     * Binds each row of the inflated layout and runs from onActivityCreated and again from
     * onResume, so it works on a view that may already be bound.
     */
    private void bindSettings() {
        setSectionTitle(com.renratro.android.mediabackup.vault.att.R.id.settings_section_header_account_info, R.string.account_screen_account_info);
        setSectionTitle(com.renratro.android.mediabackup.vault.att.R.id.settings_section_header_storage, R.string.settings_storage);
        setSectionTitle(com.renratro.android.mediabackup.vault.att.R.id.settings_section_header_settings, R.string.account_screen_setting);
        setSectionTitle(com.renratro.android.mediabackup.vault.att.R.id.settings_section_header_more, R.string.settings_more);

        View optionTitleRoot = rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_chat_expert_bar);
        // A paid plan shows the expert bar and help item, and the benefits row only when a
        // benefits program also exists; without a paid plan both the bar and the benefits row are
        // hidden.
        if (AppUtils.hasPaidPlan(activity)) {
            optionTitleRoot.setVisibility(View.VISIBLE);
            if (AppUtils.hasBenefitsProgram(activity)) {
                addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.settings_item_benefits, com.renratro.android.mediabackup.vault.att.R.drawable.ic_settings_benefits, getString(R.string.settings_complete_benefits), this::onBenefitsClick);
            } else {
                rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_item_benefits).setVisibility(View.GONE);
            }
            rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_chat_expert_need_help).setVisibility(View.VISIBLE);
        } else {
            optionTitleRoot.setVisibility(View.GONE);
            rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_item_benefits).setVisibility(View.GONE);
        }

        String email = DeviceSetting.EmailAddress.getValue(activity);
        String mdn = DeviceSetting.Mdn.getValue(activity);
        // Formats the number for the default locale's country; a null MDN is left null.
        if (mdn != null) {
            mdn = PhoneNumberUtils.formatNumber(mdn, Locale.getDefault().getCountry());
        }
        // With the feature_show_mdn_info flag off the number is dropped, and addTwoLineRow then
        // hides the second line.
        if (!ResourceUtils.getBooleanResource(activity, com.renratro.android.mediabackup.vault.att.R.bool.feature_show_mdn_info)) {
            mdn = null;
        }

        addTwoLineRow(com.renratro.android.mediabackup.vault.att.R.id.settings_item_email_phone, com.renratro.android.mediabackup.vault.att.R.drawable.ic_settings_account_info, email, mdn, this::onEmailPhoneClick);
        // The privacy rights row appears when either the benefits program or the sensitive-info
        // limit applies; it is bound with icon id 0 and its left icon is then hidden.
        if (AppUtils.hasBenefitsProgram(activity) || AppUtils.hasSensitiveInfoLimit(activity)) {
            addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.settings_item_privacy_rights, 0, getString(R.string.account_screen_privacy_rights), this::onPrivacyRightsClick);
            rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_item_privacy_rights).findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_icon).setVisibility(View.GONE);
        } else {
            rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_item_privacy_rights).setVisibility(View.GONE);
        }
        // The right-side icon follows the benefits program alone, independent of whether the row
        // itself is shown.
        if (AppUtils.hasBenefitsProgram(activity)) {
            rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_item_privacy_rights).findViewById(com.renratro.android.mediabackup.vault.att.R.id.row_icon_right).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_item_privacy_rights).findViewById(com.renratro.android.mediabackup.vault.att.R.id.row_icon_right).setVisibility(View.GONE);
        }
        if(AppUtils.hasSensitiveInfoLimit(activity)) {
            addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.settings_item_limit_use_of_sensitive_info, 0, getString(R.string.limit_use_of_sensitive_info), this::onSensitiveInfoClick);
            rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_item_limit_use_of_sensitive_info).findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_icon).setVisibility(View.GONE);
        }else{
            rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_item_limit_use_of_sensitive_info).setVisibility(View.GONE);
        }
        // The storage text is computed once per bind from stored values, so it updates only when
        // bindSettings runs again.
        addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.settings_item_storage, com.renratro.android.mediabackup.vault.att.R.drawable.ic_settings_storage, getStorageSummary(), this::onStorageClick);

        // Shown only on a secure device; addSettingRow also hides this row when feature_secure_app
        // is false, but the switch below is still looked up and bound.
        if (AppUtils.isDeviceSecure(requireContext())) {
            addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.secure_app_setting, com.renratro.android.mediabackup.vault.att.R.drawable.ic_account_lock, activity.getString(R.string.account_screen_secure_with_passcode), null);
            @SuppressWarnings("ConstantConditions")
            SwitchCompat secureAppSwitch = rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.secure_app_setting).findViewById(com.renratro.android.mediabackup.vault.att.R.id.secure_app_setting).findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_switch);

            boolean isAppSecured = UISetting.SecureAppSwitch.getValue(activity);
            // unmask lets FullStory session capture record this switch, while addTwoLineRow masks
            // the email and phone text.
            FS.unmask(secureAppSwitch);
            // On the first bind the checked state is set before the listener is attached, so
            // loading the stored value does not change the lock.
            secureAppSwitch.setChecked(isAppSecured);
            secureAppSwitch.setOnCheckedChangeListener(this::onSecureAppChanged);
        } else {
            rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.secure_app_setting).setVisibility(View.GONE);
        }

        addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.cellular_backup_setting, com.renratro.android.mediabackup.vault.att.R.drawable.ic_settings_cellular_backup, activity.getString(R.string.settings_enable_cellular_backup), null);
        //noinspection ConstantConditions
        backupSwitch = rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.cellular_backup_setting).findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_switch);
        SyncConnectionType connectionType = SyncDeviceSetting.BackupConnectionType.getValue(activity);
        // The switch shows on only for SyncConnectionType.Any; any other stored type shows it off.
        boolean isCellularEnabled = connectionType == SyncConnectionType.Any;
        backupSwitch.setChecked(isCellularEnabled);
        backupSwitch.setOnCheckedChangeListener(this::onCellularBackupChanged);
        FS.unmask(backupSwitch);
        addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.settings_item_contact_us, com.renratro.android.mediabackup.vault.att.R.drawable.ic_settings_give_feedback, activity.getString(R.string.account_screen_feedback), this::onFeedbackClick);

        // The share row depends on the feature_share_app resource flag; its label includes the app
        // name.
        if (ResourceUtils.getBooleanResource(activity, com.renratro.android.mediabackup.vault.att.R.bool.feature_share_app)) {
            String shareApp = activity.getString(R.string.account_screen_share_app, activity.getString(R.string.app_name));
            addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.settings_item_share_app, com.renratro.android.mediabackup.vault.att.R.drawable.ic_settings_share_app, shareApp, this::onShareAppClick);
        } else {
            rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_item_share_app).setVisibility(View.GONE);
        }
        addSettingRow(com.renratro.android.mediabackup.vault.att.R.id.settings_item_product_terms, com.renratro.android.mediabackup.vault.att.R.drawable.ic_settings_terms, activity.getString(R.string.account_screen_terms), this::onTermsClick);

    }

    /**
     * Opens the benefits page in the in-app web view, passing the title as an extra and the URL as
     * the intent data.
     */
    private void onBenefitsClick(View view) {
        UiEventTracker.logLinkClicked(activity, UIView.ProgramBenefits, UIEventScreen.Account);
        final Intent intent = new Intent(activity, LaunchWebViewActivity.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle", getString(R.string.web_view_title_your_benefits));
        intent.setData(Uri.parse(getString(R.string.account_screen_benefits_url)));
        startActivity(intent);
    }

    private void onEmailPhoneClick(View view) {
        final Intent intent = new Intent(activity, AccountInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the privacy rights URL in the in-app web view in a new task.
     */
    private void onPrivacyRightsClick(View view) {
        final Intent intent = new Intent(activity, LaunchWebViewActivity.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle", getString(R.string.your_privacy_choices));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(getString(R.string.privacy_rights_url)));
        startActivity(intent);
    }

    /**
     * Builds the same intent as onPrivacyRightsClick, so both rows lead to the privacy rights
     * page.
     */
    private void onSensitiveInfoClick(View view) {
        final Intent intent = new Intent(activity, LaunchWebViewActivity.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle", getString(R.string.your_privacy_choices));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(getString(R.string.privacy_rights_url)));
        startActivity(intent);
    }

    /**
     * Static, so only one callback exists across instances; each call replaces the previous one.
     */
    public static void setRefreshCallback(@Nullable Runnable callback) {
        AccountFragment.refreshCallback = callback;
    }

    /**
     * Does nothing when no view is bound. The change listener stays attached, so a state change
     * here also runs onCellularBackupChanged, saving the setting and running refreshCallback.
     */
    public static void setBackupSwitchChecked(boolean isChecked) {
        SwitchCompat backupSwitch = AccountFragment.backupSwitch;
        if (backupSwitch == null) {
            return;
        }
        backupSwitch.setChecked(isChecked);
    }

    /**
     * Builds the "x of y used" text. Used space under the threshold shows a small-size label when
     * positive and a zero label otherwise; larger values are formatted with one optional decimal,
     * e.g. 50,000,000 bytes gives the small-size label. The limit shows the unlimited label only
     * when the stored display name equals the server's unlimited string; a null name falls through
     * to the formatted limit.
     */
    public final String getStorageSummary() {
        long storageLimit = FileSyncSetting.FileStorageLimit.getValue(activity);
        long storageUsed = FileSyncSetting.FileStorageUsed.getValue(activity);
        String displayName = FileSyncSetting.StorageDisplayName.getValue(activity);

        String storageUsedString;
        if (storageUsed < 107374183L) { // about a tenth of a gigabyte
            if (storageUsed > 0) {
                storageUsedString = getString(R.string.settings_account_storage_small_size);
            } else {
                storageUsedString = getString(R.string.settings_account_storage_zero);
            }
        } else {
            storageUsedString = ByteUnits.format(getContext(), storageUsed, "#,##0.#", RoundingMode.HALF_EVEN, true);
        }
        String storageLimitString;

        if (getString(R.string.settings_server_unlimited_string).equals(displayName)) {
            storageLimitString = getString(R.string.settings_account_unlimited_string);
        } else {
            storageLimitString = ByteUnits.format(getContext(), storageLimit, "#,##0.#", RoundingMode.HALF_EVEN, true);
        }

        return activity.getString(R.string.settings_x_of_y_used, storageUsedString, storageLimitString);
    }

    /**
     * Fills a single-line row with icon, text and click handler. The secure-app row is hidden and
     * left unbound when feature_secure_app is false.
     */
    public final void addSettingRow(@IdRes int parentId, @DrawableRes int iconId, String rowText,
                               @Nullable View.OnClickListener clickHandler) {

        if (parentId == com.renratro.android.mediabackup.vault.att.R.id.secure_app_setting && !ResourceUtils.getBooleanResource(activity, com.renratro.android.mediabackup.vault.att.R.bool.feature_secure_app)) {
            rootView.findViewById(parentId).setVisibility(View.GONE);
            return;
        }

        View rowRoot = rootView.findViewById(parentId);

        @SuppressWarnings("ConstantConditions")
        ImageView iconView = rowRoot.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_icon);
        FS.Resources_setImageResource(iconView, iconId);

        // Every icon except the share-app one is tinted with the main color; the share icon keeps
        // its own colors.
        if (parentId != com.renratro.android.mediabackup.vault.att.R.id.settings_item_share_app) {
            iconView.setColorFilter(ContextCompat.getColor(activity, com.renratro.android.mediabackup.vault.att.R.color.main_color), PorterDuff.Mode.SRC_ATOP);
        }

        @SuppressWarnings("ConstantConditions")
        TextView textView = rowRoot.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_text);
        textView.setText(rowText);

        rowRoot.setOnClickListener(clickHandler);
    }

    /**
     * Fills a two-line row; a null second text hides that line instead of showing it empty. Both
     * lines are masked from FullStory session capture, as they carry the email address and phone
     * number.
     */
    public final void addTwoLineRow(@IdRes int parentId, @DrawableRes int iconId, String row1Text, String row2Text, View.OnClickListener clickHandler) {
        View rowRoot = rootView.findViewById(parentId);

        ImageView iconView = rowRoot.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_icon);
        FS.Resources_setImageResource(iconView, iconId);

        @SuppressWarnings("ConstantConditions")
        TextView textView1 = rootView.findViewById(parentId).findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_1_text);
        textView1.setText(row1Text);

        @SuppressWarnings("ConstantConditions")
        TextView textView2 = rootView.findViewById(parentId).findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_row_2_text);
        if (row2Text != null) {
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(row2Text);
        } else {
            textView2.setVisibility(View.GONE);
        }

        FS.mask(textView1);
        FS.mask(textView2);
        rowRoot.setOnClickListener(clickHandler);
    }

    /**
     * Sets a section header's title from a string resource; the header must contain a
     * section_title view.
     */
    @SuppressWarnings("ConstantConditions")
    public final void setSectionTitle(@IdRes int parentId, @StringRes int resId) {
        TextView textView = rootView.findViewById(parentId).findViewById(com.renratro.android.mediabackup.vault.att.R.id.section_title);
        textView.setText(resId);
    }

    /**
     * Opens the same account info screen as the email and phone row.
     */
    public final void onStorageClick(View view) {
        Intent i = new Intent(activity, AccountInfoActivity.class);
        startActivity(i);
    }

    /**
     * Turning the lock on applies at once; turning it off goes through requestDeviceUnlock, so the
     * switch shows off while confirmation is pending and is reset on failure.
     */
    public final void onSecureAppChanged(CompoundButton compoundButton, boolean b) {
        if (!b) {
            requestDeviceUnlock();
        } else {
            AppUtils.setAppLockEnabled(activity, b, UIEventScreen.Account);
        }
    }

    /**
     * Saves the choice, runs any refresh callback, then switches to the photos tab unless it is
     * already shown. The host must be MainActivity, or the cast throws ClassCastException.
     */
    public final void onCellularBackupChanged(@SuppressWarnings("unused") CompoundButton compoundButton, boolean isChecked) {
        AppUtils.setCellularBackupEnabled(activity, isChecked, UIEventScreen.Account);
        if (refreshCallback != null) {
            refreshCallback.run();
        }

        if (!((MainActivity) requireActivity()).isOnPhotosTab()) {
            new MainTabHelper().show((MainActivity) requireActivity());
        }
    }

    public final void onFeedbackClick(View view) {
        UiEventTracker.logLinkClicked(activity, UIView.GiveFeedback, UIEventScreen.Account);

        // Runs with the clicked view's context rather than the cached activity.
        AppUtils.runBackgroundTask(view.getContext());
    }

    public final void onShareAppClick(View view) {
        UiEventTracker.logLinkClicked(activity, UIView.ShareApp, UIEventScreen.Account);
        final Intent intent = new Intent(activity, ShareAppActivity.class);
        startActivity(intent);
    }

    public final void onTermsClick(View view) {
        final Intent intent = new Intent(activity, ProductTermsActivity.class);
        startActivity(intent);
    }

    /**
     * True once the fragment is detached and getContext returns null.
     */
    public boolean isContextGone() {
        return (getContext() == null);
    }

    /**
     * Header and item always change together, so the special offer section is either fully shown
     * or fully hidden.
     */
    public final void setSpecialOfferVisible(boolean visible) {
        //noinspection ConstantConditions
        rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_section_header_special_offer).setVisibility(visible ? View.VISIBLE : View.GONE);
        rootView.findViewById(com.renratro.android.mediabackup.vault.att.R.id.settings_item_special_offer).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebinds only when the stored flag is set, and clears the flag first so one click causes one
     * rebind.
     */
    @Override
    public void onResume() {
        super.onResume();

        UISetting setting = UISetting.UpdateMdnButtonClicked;
        if (setting.getValue(activity)) {
            setting.setValue(activity, false);
            bindSettings();
        }
    }

    /**
     * Drops the static references to this view's switch and callback so later static calls see
     * null and do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        backupSwitch = null;
        refreshCallback = null;
    }

    /**
     * Hides the special offer section on every start, overriding any earlier call that showed it.
     */
    @Override
    public void onStart() {
        super.onStart();
        setSpecialOfferVisible(false);
    }
}
