/*
 * Holds an older set of profile property keys, using the same constant-to-key pattern as
 * MixpanelProperties, with toString returning the key. Most keys are camel case, either with a
 * lowercase first letter or matching the constant name exactly. A few constants share a name with
 * a MixpanelProperties constant but carry a different key: AppName maps to "App Name" here and to
 * "AppName" there.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

public enum MixpanelPropertiesObsolete {
    AnchorId("anchorId"),
    ApplicationId("applicationId"),
    AssetId("assetId"),
    CustomerId("customerId"),
    UniversalId("universalId"),
    HardwareId("HardwareId"),
    AppName("App Name"),
    CarrierName("CarrierName"),
    PackageName("Package Name"),
    SubscriptionType("subscriptionType"),
    SourceType("sourceType"),
    isCellularBackupEnabled("isCellularBackupEnabled"),
    isMediaPermissionEnabled("isMediaPermissionEnabled"),
    isNotificationPermissionEnabled("isNotificationPermissionEnabled"),

    /**
     * These two constants differ only in the case of the first letter, and so do their keys, so
     * they are two separate entries.
     */
    isSupportAppInstalled("isSupportAppInstalled"),
    IsSupportAppInstalled("IsSupportAppInstalled"),

    AppLastUsed("AppLastUsed"),
    totalVideosUploaded("totalVideosUploaded"),
    TotalFilesOnDevice("TotalFilesOnDevice"),
    TotalFileSizeOnDeviceInGB("TotalFileSizeOnDeviceInGB"),
    TotalPhotosOnDevice("TotalPhotosOnDevice"),
    TotalPhotoSizeOnDeviceInGB("TotalPhotoSizeOnDeviceInGB"),
    TotalDeviceStorageRemainingInGB("TotalDeviceStorageRemainingInGB"),
    TotalDeviceStorageAvailableInGB("TotalDeviceStorageAvailableInGB"),
    TotalDeviceStorageUsedInGB("TotalDeviceStorageUsedInGB"),
    TotalVideosOnDevice("TotalVideosOnDevice"),
    TotalVideoSizeOnDeviceInGB("TotalVideoSizeOnDeviceInGB"),
    TotalFilesPending("TotalFilesPending"),
    TotalFilesSizePendingInGB("TotalFilesSizePendingInGB"),
    TotalPhotosPending("TotalPhotosPending"),
    TotalPhotosSizePendingInGB("TotalPhotosSizePendingInGB"),
    TotalVideosPending("TotalVideosPending"),
    TotalVideosSizePendingInGB("TotalVideosSizePendingInGB"),
    /**
     * These repeat the lower-case-initial constants further up in upper-case form, again with keys
     * that match their names exactly.
     */
    IsCellularBackupEnabled("IsCellularBackupEnabled"),
    IsMediaPermissionEnabled("IsMediaPermissionEnabled"),
    IsNotificationPermissionEnabled("IsNotificationPermissionEnabled"),
    TotalFilesSkipped("TotalFilesSkipped"),
    TotalFilesSizeSkippedInGB("TotalFilesSizeSkippedInGB"),
    TotalPhotosSkipped("TotalPhotosSkipped"),
    TotalPhotosSizeSkippedInGB("TotalPhotosSizeSkippedInGB"),
    TotalVideosSkipped("TotalVideosSkipped"),
    TotalVideosSizeSkippedInGB("TotalVideosSizeSkippedInGB"),
    TotalFilesUploaded("TotalFilesUploaded"),
    TotalFilesSizeUploadedInGB("TotalFilesSizeUploadedInGB"),
    TotalPhotosUploaded("TotalPhotosUploaded"),
    TotalPhotosSizeUploadedInGB("TotalPhotosSizeUploadedInGB"),
    TotalVideosUploaded("TotalVideosUploaded"),
    TotalVideosSizeUploadedInGB("TotalVideosSizeUploadedInGB"),
    /**
     * These two keys are identical to the ones MixpanelProperties uses for its constants of the
     * same names.
     */
    AndroidAppInActive("Android App InActive"),
    AndroidAppStandbyBucket("Android App Standby Bucket");

    private final String mPropertyKey;

    MixpanelPropertiesObsolete(String key) {
        mPropertyKey = key;
    }

    /**
     * Returns the stored key, so toString matches name() only where the key was given the same
     * spelling as the constant.
     */
    @Override
    public String toString() {
        return mPropertyKey;
    }
}
