/*
 * Holds one storage plan's tier name, storage size in megabytes and display label; the constructor
 * sets them once, and they are read through getters or directly, since the fields are public.
 */
package com.renratro.android.home.sync.file.model;

public class PlanDetails
{
    public String mTierName;
    public int mStorageInMb;
    public String mStorageDisplayName;

    public PlanDetails(String tierName, int storageInMb, String displayName)
    {
        mTierName = tierName;
        mStorageInMb = storageInMb;
        mStorageDisplayName = displayName;
    }

    public int getMbOfStorage()
    {
        return mStorageInMb;
    }

    public String getStorageDisplayName()
    {
        return mStorageDisplayName;
    }

    public String getTierName()
    {
        return mTierName;
    }
}
