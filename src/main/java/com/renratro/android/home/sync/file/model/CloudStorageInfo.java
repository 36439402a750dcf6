/*
 * Holds the account's storage figures parsed from JSON, with the two usage fields mapped from keys
 * ending in InMB.
 */
package com.renratro.android.home.sync.file.model;

import com.google.gson.annotations.SerializedName;

public class CloudStorageInfo
{
    @SerializedName("storageUsedInMB")
    public long storageUsed;
    @SerializedName("storageLimitInMB")
    public long storageLimit;
    public String storageDisplayName;
    public String planName;
    public long numberOfFiles;
    public int fileSizeLimitInMB;
}
