package com.renratro.android.obfuscated;

/**
 * Resource ids of device traits and permissions: is_tablet is true in the large-screen resource set;
 * feature_phone_number_access says whether the app may use the phone number (read by ProvisionTask).
 */
public final class Permissions {
    public static final int isTablet = com.renratro.android.mediabackup.vault.att.R.bool.is_tablet;
    public static final int phoneNumberAccess = com.renratro.android.mediabackup.vault.att.R.bool.feature_phone_number_access;
}
