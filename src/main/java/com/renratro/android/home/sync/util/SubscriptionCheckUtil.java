/*
 * Maps the stored plan name and storage limit to an entry of a fixed, read-only list of plan
 * details. getCurrentPlan returns the first entry whose tier name matches case-insensitively and
 * whose size in MB equals the limit, or null when none does.
 */
package com.renratro.android.home.sync.util;

import android.content.Context;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.PlanDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionCheckUtil
{
    public static final List<PlanDetails> plans = Collections.unmodifiableList(new ArrayList<PlanDetails>()
    {
        {
            add(new PlanDetails("Premium", 10240, "10 GB"));
            add(new PlanDetails("Premium Plus", 20480, "20 GB"));
            add(new PlanDetails("Supremium", 102400, "100 GB"));
            add(new PlanDetails("Free", 25600, "25 GB"));
            add(new PlanDetails("Free", 25600, "25 GB"));
            add(new PlanDetails("Unlimited", 104857600, "Unlimited"));
            add(new PlanDetails("Renratro Basic", 104857600, "Unlimited"));
            add(new PlanDetails("M-Paid", 104857600, "Unlimited"));
        }
    });

    public static PlanDetails getCurrentPlan(Context context)
    {
        String planName = DeviceSetting.PlanName.getValue(context);
        // Bytes to MB by integer division, dropping any remainder: 10,737,418,240 bytes gives
        // 10240, which with plan name "premium" matches the Premium entry.
        long storageSize = (Long) FileSyncSetting.FileStorageLimit.getValue(context) / 1024 / 1024;

        for (PlanDetails plan : plans)
        {
            if (plan.mTierName.equalsIgnoreCase(planName) && plan.mStorageInMb == storageSize)
            {
                return plan;
            }
        }

        return null;
    }
}
