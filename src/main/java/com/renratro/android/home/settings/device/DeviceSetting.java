package com.renratro.android.home.settings.device;

import android.content.Context;

import com.renratro.android.obfuscated.Converter;
import com.renratro.android.obfuscated.EnumConverter;
import com.renratro.android.obfuscated.PrefKey;

/**
 * Device and account preferences, all stored in one shared preferences file, each with a default
 * value.
 */
public enum DeviceSetting {

    AccountId(null),
    AccountProvisionedUsingOnlyEmail(false),
    AppLoggedOutBySecurityException(false),
    ApplicationResetReason(null, new EnumConverter(com.renratro.android.home.common.ApplicationResetReason.Type.class)),
    ApplicationWasReset(false),
    DB_Phrase(null),
    DeviceId(null),
    DevicePasswordGuid(null),
    DeviceUniqueId(null),
    DisableBackup(false),
    EmailAddress(null),
    ExternalReferenceId(null),
    IsApplicationInBackground(false),
    IsDbFilesEncrypted(false),
    IterableKey(null),
    Mdn(null),
    NewUser(null),
    PlanDisplayName(null),
    PlanName(null),
    /**
     * Set from the encrypted app config, which is not read here. It is sent as the ApiKey header
     * and fills the special offer's {apiKey}, so the default is a placeholder.
     */
    PlatformId("platform-id-unset"),
    ProvisionSuccessTime(0L),
    ProvisionType(null),
    RefreshToken(null),
    RenratroId(null),
    RenratroIdAccessToken(null),
    RenratroIdIdToken(null),
    RenratroIdRefreshToken(null),
    RenratroIdRefreshTokenExpired(false),
    RenratroIdSSOActiveBwTwoApps(false),
    RenratroIdSetupCompleted(false),
    /**
     * Set from the encrypted app config, which is not read here. Segment refuses an empty write
     * key, so the default is a placeholder.
     */
    SegmentKey("segment-write-key-unset"),
    SendOtpType(null),
    ServerUnavailable(false),
    /**
     * -1 means no retry time is stored.
     */
    ServerUnavailableRetryTime(-1L),
    SetupCompleted(false),
    TransactionId(null),
    UniversalId(null),
    User(null),
    UserAuthenticated(false),
    UtmCampaign(null),
    UtmContent(null),
    UtmSource(null),
    UtmVariant(null);

    private final PrefKey mValueHandler;

    DeviceSetting(Object defaultValue) {
        this(defaultValue, null);
    }

    DeviceSetting(Object defaultValue, Converter converter) {
        mValueHandler = new PrefKey(getPrefsFileName(), this, defaultValue, converter);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Context context) {
        return (T) mValueHandler.readValue(context);
    }

    public void setValue(Context context, Object value) {
        mValueHandler.writeValue(context, value);
    }

    private String getPrefsFileName() {
        return "device_setting_preferences_file";
    }
}
