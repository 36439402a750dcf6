package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fullstory.AppNotification;
import com.renratro.android.mediabackup.vault.fullstory.AppNotificationWorker;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ByteUnits;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.FileSizeFormatter;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.fullstory.FS;

import java.math.RoundingMode;
import java.util.Locale;

public class AccountInfoActivity extends AppCompatActivity {
    public final Logger logger = LoggerFactory.getLogger(AccountInfoActivity.class);
    /**
     * Counts taps on the version row in .qa packages. init does not reset it, so the count carries
     * over when init is re-run.
     */
    public int titleClickCount;
    /**
     * Both storage strings are filled by loadStorageInfo, which init calls before binding the
     * storage rows that read them.
     */
    public String storageUsedText;
    public String storageLimitText;
    /**
     * Assigned only in .qa packages. onVersionClick reads it, and that handler is attached only in
     * the same branch.
     */
    public ActionMenuView menuView;

    private void init() {
        View toolbarView = findViewById(R.id.activity_settings_main_header);
        ((TextView)toolbarView.findViewById(R.id.toolbar_title)).setText(
                com.renratro.android.mediabackup.vault.R.string.account_screen_account_info);
        toolbarView.findViewById(R.id.toolbar_back_button).setOnClickListener(this::onBackClick);
        // This must run before the storage and used rows are bound, because those calls read the
        // strings it sets.
        loadStorageInfo();
        String mdn = (String)DeviceSetting.Mdn.getValue(this);
        String email = (String)DeviceSetting.EmailAddress.getValue(this);
        String appVersion = DeviceUtils.getAppVersion(this);
        String osVersion = Build.VERSION.RELEASE;
        TextView contactTitle = findViewById(R.id.acct_info_section_header_contact_info).findViewById(
                R.id.section_title);
        contactTitle.setText(getString(com.renratro.android.mediabackup.vault.R.string.settings_account_contact_title));
        if (AppUtils.shouldShowChangeEmailNote(this)) {
            findViewById(R.id.acct_info_change_email_note).setVisibility(View.VISIBLE);
        }
        TextView subscription = findViewById(R.id.acct_info_section_header_subscription).findViewById(
                R.id.section_title);
        subscription.setText(getString(com.renratro.android.mediabackup.vault.R.string.settings_account_subs_title));
        String planName = (String)DeviceSetting.PlanName.getValue(this);
        // Generic naming maps a case-insensitive match of the free plan name to the free label and
        // every other name to one generic label; a null planName is left to the fallback below.
        if (AppUtils.shouldUseGenericPlanName(this) && planName != null) {
            planName = planName.equalsIgnoreCase(getString(com.renratro.android.mediabackup.vault.R.string.settings_free_plan_name)) ?
                               getString(com.renratro.android.mediabackup.vault.R.string.settings_account_subscription_free) :
                               getString(
                                       com.renratro.android.mediabackup.vault.R.string.settings_plan_name);
        }
        // TextUtils.isEmpty covers both null and an empty string, so a missing plan name shows the
        // unknown label whether or not generic naming applied.
        if (TextUtils.isEmpty(planName)) {
            planName = getString(com.renratro.android.mediabackup.vault.R.string.settings_account_subs_unknown);
        }
        // Passing -1 as editTextId leaves the row's end button as the layout defines it, since
        // bindInfoRow only sets it for positive ids.
        bindInfoRow(R.id.acct_info_item_email, com.renratro.android.mediabackup.vault.R.string.settings_account_email, email, -1);
        bindInfoRow(R.id.acct_info_item_plan, com.renratro.android.mediabackup.vault.R.string.acct_info_plan, planName, -1);
        bindInfoRow(R.id.acct_info_item_storage, com.renratro.android.mediabackup.vault.R.string.settings_storage,
                storageLimitText, -1);
        bindInfoRow(R.id.acct_info_item_used, com.renratro.android.mediabackup.vault.R.string.acct_info_used,
                storageUsedText, -1);
        bindInfoRow(R.id.acct_info_android_version, com.renratro.android.mediabackup.vault.R.string.settings_account_android_version,
                osVersion, -1);
        FS.mask((TextView)findViewById(R.id.acct_info_item_email).findViewById(R.id.row_details));
        Button deleteAccount = findViewById(R.id.acct_info_delete_account);
        FS.unmask(deleteAccount);
        // The delete button is shown and given its click handler only when the account-deletion
        // feature resource is true; otherwise it is hidden.
        if (ResourceUtils.getBooleanResource(this, R.bool.feature_account_deletion)) {
            deleteAccount.setVisibility(View.VISIBLE);
            deleteAccount.setOnClickListener(this::onDeleteAccountClick);
        } else {
            deleteAccount.setVisibility(View.GONE);
        }
        View phoneInfoRow = findViewById(R.id.acct_info_item_phone);
        FS.mask(phoneInfoRow.findViewById(R.id.row_details));
        // The phone row appears only when its feature resource is on and a stored number exists.
        // The number is formatted for the default locale's country, and the update link is added
        // only when the update feature resource is also on.
        if (ResourceUtils.getBooleanResource(this, R.bool.feature_show_mdn_info) && !TextUtils.isEmpty(mdn)) {
            phoneInfoRow.setVisibility(View.VISIBLE);
            bindInfoRow(R.id.acct_info_item_phone, com.renratro.android.mediabackup.vault.R.string.settings_account_phone,
                    PhoneNumberUtils.formatNumber(mdn, Locale.getDefault().getCountry()),
                    ResourceUtils.getBooleanResource(this, R.bool.feature_update_mdn) ?
                            com.renratro.android.mediabackup.vault.R.string.user_mdn_update_text : -1);
        } else {
            phoneInfoRow.setVisibility(View.GONE);
        }
        TextView copyrightNote = findViewById(R.id.acct_info_copyright_note);
        copyrightNote.setText(
                getString(com.renratro.android.mediabackup.vault.R.string.acct_info_copyright_note,
                        getString(com.renratro.android.mediabackup.vault.R.string.app_name), appVersion,
                        new FileSizeFormatter(this).getBuildNumber()));
        // The debug menu and the version-row tap counter are set up only when the package name
        // ends with ".qa".
        if (getPackageName().endsWith(".qa")) {
            // debug features
            menuView = findViewById(R.id.toolbar_menu);
            menuView.setVisibility(View.VISIBLE);
            getMenuInflater().inflate(R.menu.menu_account_info, menuView.getMenu());
            menuView.setOnMenuItemClickListener((item) -> onMenuItemClick(item));
            View versionRow = findViewById(R.id.acct_info_android_version);
            versionRow.setClickable(true);
            versionRow.setOnClickListener(this::onVersionClick);
        }
    }

    public final void loadStorageInfo() {
        long storageLimit = (long)FileSyncSetting.FileStorageLimit.getValue(this);
        long storageUsed = (long)FileSyncSetting.FileStorageUsed.getValue(this);
        String storageDisplayName = (String)FileSyncSetting.StorageDisplayName.getValue(this);
        // Usage below 107374183 bytes shows a fixed label: the small-size text for 1 to 107374182
        // bytes, and the zero text for 0 or less. For example, 50,000,000 bytes shows the
        // small-size text, while 2,147,483,648 bytes is formatted by ByteUnits with the pattern
        // "#,##0.#" and half-even rounding.
        if (storageUsed < 107374183L) { // less than 0.1 GB
            if (storageUsed > 0) {
                storageUsedText = getString(
                        com.renratro.android.mediabackup.vault.R.string.settings_account_storage_small_size);
            } else {
                storageUsedText = getString(
                        com.renratro.android.mediabackup.vault.R.string.settings_account_storage_zero);
            }
        } else {
            storageUsedText = ByteUnits.format(this, storageUsed, "#,##0.#",
                    RoundingMode.HALF_EVEN, true);
        }
        // The limit reads as unlimited when the stored display name matches the server's unlimited
        // string, ignoring case. A null display name fails this match, so the numeric limit is
        // formatted instead.
        if (getString(com.renratro.android.mediabackup.vault.R.string.settings_server_unlimited_string)
                    .equalsIgnoreCase(storageDisplayName)) {
            storageLimitText = getString(
                    com.renratro.android.mediabackup.vault.R.string.settings_account_unlimited_string);
        } else {
            storageLimitText = ByteUnits.format(this, storageLimit, "#,##0.#",
                    RoundingMode.HALF_EVEN, true);
        }
    }

    /**
     * The row whose id is passed must contain row_title, row_details and row_end_button views,
     * which are looked up inside it.
     */
    public final void bindInfoRow(@IdRes int rootId, @StringRes int titleId, String details, @StringRes int editTextId) {
        View root = findViewById(rootId);
        TextView title = root.findViewById(R.id.row_title);
        TextView subtitle = root.findViewById(R.id.row_details);
        TextView editLink = root.findViewById(R.id.row_end_button);
        title.setText(titleId);
        subtitle.setText(details);
        // A positive editTextId shows the end button with that text and routes its click to
        // onUpdateMdnClick, whichever row it is. A value of zero or -1 leaves the button as the
        // layout set it.
        if (editTextId > 0) {
            editLink.setText(editTextId);
            editLink.setVisibility(View.VISIBLE);
            editLink.setOnClickListener(this::onUpdateMdnClick);
        }
        // The Android version row merges title and value into one line. Its title is hidden, and
        // details of "14" become the title string, a space, then 14.
        if (rootId == R.id.acct_info_android_version) {
            title.setVisibility(View.GONE);
            subtitle.setText(getString(titleId) + " " + details);
        }
    }

    public final void onBackClick(View v) {
        onBackPressed();
    }

    public final void onDeleteAccountClick(View v) {
        startActivity(new Intent(getApplicationContext(), DeleteAccountActivity.class));
        UiEventTracker.logButtonPressed(getApplicationContext(), UIView.DeleteMyPhotosData, UIEventScreen.AccountInfo);
        // The analytics tracker is flushed right after the button event is logged, while the
        // delete screen is being started.
        AnalyticsTracker2.flush();
    }

    /**
     * Clicks on the toolbar's ActionMenuView items are routed into onOptionsItemSelected, the same
     * handler the options menu uses.
     */
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return onOptionsItemSelected(menuItem);
    }

    public final void onVersionClick(View v) {
        titleClickCount++;
        // The check is for exact equality, so only the fifth tap reveals the notification item.
        // Later taps leave it as it is.
        if (titleClickCount == 5) {
            menuView.getMenu().findItem(R.id.local_push_notification).setVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The secure flag is set before any content is attached, so the window is excluded from
        // screenshots and non-secure displays from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_account_info);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.acct_info_root);
        init();
        UiEventTracker.logScreenShownSimple(this, UIEventScreen.AccountInfo);
    }

    public final void onUpdateMdnClick(View view) {
        startActivity(new Intent(this, UpdateMdnEditMdnActivity.class));
        // Setting this stored flag makes onResume re-run init when the user comes back, so the
        // rows are rebuilt from the stored settings.
        UISetting.UpdateMdnButtonClicked.setValue(this, true);
        UiEventTracker.logButtonPressed(this, UIView.UpdateMdn, UIEventScreen.AccountInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds a debug local notification from string resources, shown through a WebView at the
        // configured URL, and enqueues it. Any other item returns false.
        if (item.getItemId() == R.id.local_push_notification) {
            AppNotification appNotification = new AppNotification();
            appNotification.campaignName = this.getString(com.renratro.android.mediabackup.vault.R.string.notfication_campaign_name);
            appNotification.category = this.getString(com.renratro.android.mediabackup.vault.R.string.notfication_category);
            appNotification.title = this.getString(com.renratro.android.mediabackup.vault.R.string.notfication_title);
            appNotification.displaySource = AppNotification.DisplaySource.WebView;
            appNotification.actionUrl = this.getString(com.renratro.android.mediabackup.vault.R.string.local_push_webpage_url);
            appNotification.isLocalPush = true;
            appNotification.isDebug = true;
            appNotification.displayNotification = true;
            AppNotificationWorker.enqueue(appNotification);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is not cleared here, so while it stays true every resume rebuilds the rows. The
        // first resume after onCreate then runs init a second time.
        if ((boolean)UISetting.UpdateMdnButtonClicked.getValue(this)) {
            init();
        }
    }
}
