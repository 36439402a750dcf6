package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedSsoSetting;
import com.renratro.android.mediabackup.vault.ui.UISetting;

/**
 * Forgets the signed-in account after the account was deleted or the app was reset, so the next
 * start begins signed out: its settings, the tokens the SSO service hands sibling apps, its backup,
 * sync and screen state, and the local databases of its files, albums, throwbacks, explore groups,
 * faces and tasks. Device-level values (device id, keys, database phrase, backup preferences) stay.
 */
public final class AccountDataCleaner {

    public static final Logger log = LoggerFactory.getLogger(AccountDataCleaner.class);

    public static final DeviceSetting[] ACCOUNT_SETTINGS = {
            DeviceSetting.AccountId,
            DeviceSetting.DeviceId,
            DeviceSetting.DevicePasswordGuid,
            DeviceSetting.EmailAddress,
            DeviceSetting.ExternalReferenceId,
            DeviceSetting.Mdn,
            DeviceSetting.NewUser,
            DeviceSetting.PlanDisplayName,
            DeviceSetting.PlanName,
            DeviceSetting.ProvisionType,
            DeviceSetting.RenratroId,
            DeviceSetting.RenratroIdAccessToken,
            DeviceSetting.RenratroIdIdToken,
            DeviceSetting.RenratroIdRefreshToken,
            DeviceSetting.SendOtpType,
            DeviceSetting.TransactionId,
            DeviceSetting.UniversalId,
            DeviceSetting.User,
    };

    public static void clearAccountData(Context context) {
        log.d("Clearing data of the deleted account");
        for (DeviceSetting setting : ACCOUNT_SETTINGS) {
            setting.setValue(context, null);
        }
        DeviceSetting.AccountProvisionedUsingOnlyEmail.setValue(context, false);
        DeviceSetting.SetupCompleted.setValue(context, false);
        DeviceSetting.RenratroIdSetupCompleted.setValue(context, false);
        DeviceSetting.RenratroIdRefreshTokenExpired.setValue(context, false);
        DeviceSetting.UserAuthenticated.setValue(context, false);
        DeviceSetting.ProvisionSuccessTime.setValue(context, 0L);
        for (FileSyncSetting setting : FileSyncSetting.values()) {
            setting.setValue(context, null);
        }
        for (SyncSetting setting : SyncSetting.values()) {
            setting.setValue(context, null);
        }
        for (UISetting setting : UISetting.values()) {
            setting.setValue(context, null);
        }
        for (UnifiedSsoSetting setting : UnifiedSsoSetting.values()) {
            setting.setValue(null);
        }
        FileSyncDatabase.getInstance(context).clearTables();
        AlbumStore.getInstance().deleteAll();
        ThrowbackStore.getInstance().deleteAll();
        ExploreDatabase.getInstance(context).clearExplore();
        PersonaDatabaseManager.getInstance().createTables();
        UserTaskDatabase.getInstance().clearTasks();
        OfflineFavoriteStore.getInstance().clearFavorites();
    }
}
