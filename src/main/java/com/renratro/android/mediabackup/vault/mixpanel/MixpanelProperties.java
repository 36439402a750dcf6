/*
 * Maps each profile property to the key string returned by toString, so code that turns a constant
 * into text gets that key rather than the constant's name. Many keys differ from their names in
 * spacing, case or wording. name() and valueOf still use the constant names, so a key string such
 * as "Device Files" cannot be passed to valueOf to get its constant back.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

public enum MixpanelProperties {
    LoginType("LoginType"),
    AccountId("AccountId"),
    DeviceId("DeviceId"),
    ExternalReferenceId("ExternalReferenceId"),
    FormFactor("FormFactor"),
    SimCompatible("SimCompatible"),
    /**
     * The key is lower camel case even though the constant is upper case: CarrierId.toString()
     * gives "carrierId".
     */
    CarrierId("carrierId"),
    AnchorId("AnchorId"),
    ApplicationId("ApplicationId"),
    AssetId("AssetId"),
    CustomerId("CustomerId"),
    UniversalId("UniversalId"),
    UniqueId("UniqueId"),
    AppName("AppName"),
    PasswordsAppInstalled("PasswordsAppInstalled"),
    PackageName("PackageName"),
    ProfileUpdated("ProfileUpdated"),
    SubscriptionType("SubscriptionType"),
    /**
     * The permission keys use a "Permissions-" prefix, so IsCellularBackupEnabled becomes
     * "Permissions-Cellular Upload".
     */
    IsCellularBackupEnabled("Permissions-Cellular Upload"),
    IsMediaPermissionEnabled("Permissions-Media"),
    IsNotificationPermissionEnabled("Permissions-Notifications"),

    IsSupportAppInstalled("SupportAppInstalled"),

    /**
     * Keys in the storage and file-count groups mark units in parentheses, as in "Device Storage
     * Total(GB)".
     */
    TotalDeviceStorageAvailableInGB("Device Storage Total(GB)"),
    TotalDeviceStorageUsedInGB("Device Storage Used(GB)"),
    TotalDeviceStorageRemainingInGB("Device Storage Remaining(GB)"),
    TotalFileSizeOnDeviceInGB("Device Files(GB)"),
    TotalFilesOnDevice("Device Files"),

    TotalFilesPending("Pending Files"),
    TotalFilesSizePendingInGB("Pending Files(GB)"),

    TotalFilesSizeSkippedInGB("Skipped Files(GB)"),
    TotalFilesSizeUploadedInGB("Uploaded Files(GB)"),

    TotalFilesSkipped("Skipped Files"),
    TotalFilesUploaded("Uploaded Files"),

    TotalPhotoSizeOnDeviceInGB("Device Photos(GB)"),
    TotalPhotosOnDevice("Device Photos"),

    TotalPhotosPending("Pending Photos"),
    TotalPhotosSizePendingInGB("Pending Photos(GB)"),

    TotalPhotosSizeSkippedInGB("Skipped Photos(GB)"),
    TotalPhotosSizeUploadedInGB("Uploaded Photos(GB)"),

    TotalPhotosSkipped("Skipped Photos"),
    TotalPhotosUploaded("Uploaded Photos"),

    TotalVideoSizeOnDeviceInGB("Device Videos(GB)"),
    TotalVideosOnDevice("Device Videos"),

    TotalVideosPending("Pending Videos"),
    TotalVideosSizePendingInGB("Pending Videos(GB)"),

    TotalVideosSizeSkippedInGB("Skipped Videos(GB)"),
    TotalVideosSizeUploadedInGB("Uploaded Videos(GB)"),

    TotalVideosSkipped("Skipped Videos"),
    TotalVideosUploaded("Uploaded Videos"),
    TotalAlbumCount("Cloud Albums"),

    AndroidAppStandbyBucket("Android App Standby Bucket"),
    AndroidAppInActive("Android App InActive"),
    IsBackgroundRestricted("Background Restricted"),
    IsBatteryOptimizationEnabled("Battery Optimization Enabled"),
    LastAppLaunch("Last App Launch"),
    LastFileUploadComplete("Last File Upload Complete"),
    LastBackupComplete("Last Backup Complete"),
    BadgeCounterSupported("Badge Counter Supported"),
    DarkModeEnabled("Dark Mode Enabled"),
    LastImageViewedFileId("Last Image Viewed FileId"),
    LastVideoViewedFileId("Last Video Viewed FileId"),
    RenratroId("RenratroId");

    private final String mPropertyKey;

    MixpanelProperties(String key) {
        mPropertyKey = key;
    }

    /**
     * Overridden so that string concatenation and String.valueOf yield the property key, not the
     * constant name.
     */
    @Override
    public String toString() {
        return mPropertyKey;
    }
}
