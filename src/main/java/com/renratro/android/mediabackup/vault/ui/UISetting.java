/*
 * Holds the screen-state preferences as enum constants, each with its default value. Every
 * constant builds its own PrefKey from the shared file name, itself and that default. getValue and
 * setValue pass straight through to that key, so every constant is read and written the same way.
 */
package com.renratro.android.mediabackup.vault.ui;

import android.content.Context;

import com.renratro.android.obfuscated.Converter;
import com.renratro.android.obfuscated.PrefKey;

/**
 * Screen state preferences, all stored in one shared preferences file, each with a default value.
 */
public enum UISetting {

    AlbumCount(0),
    BadgeCounterSupported(false),
    CellularSet(false),
    CurrentTab("Gallery"),
    DocumentBackupCampaignCardDismissed(false),
    DocumentBackupCampaignPopShown(false),
    DocumentBackupCampaignUserAdded(false),
    EditToolTipDisplayed(false),
    ExploreApiBatchSize(100),
    FaceTaggingPrivacySent(false),
    /**
     * 1 accepted, 0 declined, -1 not asked yet, -2 not available.
     */
    FaceTaggingPrivacyState(-1),
    FamilyFriendsToolTipDisplayedDate(0L),
    FirstAlbumSyncDone(false),
    FirstBackupDoneMessageShown(false),
    FirstFreeUpSpaceDone(false),
    FirstTimeNewLoadingViewShown(false),
    /**
     * Entries whose default is null have no starting value, unlike the numeric and boolean
     * defaults.
     */
    FullScreenCachedIdsCsv(null),
    FullStoryUpdateWorkerScheduled(false),
    IsFirstAppLaunch(true),
    LastAppLaunch(0L),
    LastFileUploadedCount(0),
    LastImageViewedFileId(null),
    LastModifiedDateExploreServer(0L),
    LastVideoViewedFileId(null),
    MainActivityShown(false),
    MixpanelUpdateWorkerScheduled(false),
    NewBackupToastDisplayedDate(0L),
    OpenThrowbacksCount(0),
    OptimizeAnimationShown(false),
    OsLanguage(null),
    PlanCarrier(null),
    PlanName(null),
    RefreshOptimizeApiDone(false),
    SecureAppSwitch(false),
    ServerThrowbackDatabaseChecked(false),
    ShareTooltipShown(false),
    Storage(null),
    StyleTransferFeedbackShown(false),
    UpdateMdnButtonClicked(false);

    /**
     * Built once for each constant, while the enum class initialises.
     */
    private final PrefKey mValueHandler;

    UISetting(Object defaultValue) {
        // Defaults to no Converter, which every constant listed here uses.
        this(defaultValue, null);
    }

    UISetting(Object defaultValue, Converter converter) {
        // Calls an instance method from the constructor; this works because getPrefsFileName only
        // returns a constant.
        mValueHandler = new PrefKey(getPrefsFileName(), this, defaultValue, converter);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Context context) {
        // The caller's target type picks T, so asking for the wrong type, such as an Integer from
        // a boolean entry, fails with ClassCastException at the caller's assignment.
        return (T) mValueHandler.readValue(context);
    }

    public void setValue(Context context, Object value) {
        mValueHandler.writeValue(context, value);
    }

    private String getPrefsFileName() {
        return "ui_setting_preferences_file";
    }
}
