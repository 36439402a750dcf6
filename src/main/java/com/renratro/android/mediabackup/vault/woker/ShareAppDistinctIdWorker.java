/*
 * Identifies the device with the server and keeps the response properties in a static map. On the
 * first successful response with a non-empty distinct_id, while no device id is stored yet, it
 * stores a device id built from that id and the package name, together with the UTM fields from
 * the same response.
 */
package com.renratro.android.mediabackup.vault.woker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.renratro.android.home.rest.model.UniqueIdResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.obfuscated.ApiClient;

import java.util.HashMap;

public class ShareAppDistinctIdWorker extends AbstractWorker {
    /**
     * Static and replaced by each successful run; null until the first run completes in this
     * process.
     */
    public static HashMap<String, String> distinctProperties;

    public ShareAppDistinctIdWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static void schedule() {
        AbstractWorker.enqueueConnectedReplacing(ShareAppDistinctIdWorker.class, null, Tag.Misc);
    }

    public static HashMap<String, String> getDistinctProperties() {
        return distinctProperties;
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            UniqueIdResponse uniqueIdResponse = new ApiClient(getApplicationContext()).identifyDevice();
            // Assigned before the device id check, so the properties are refreshed on every run,
            // even when a device id already exists.
            distinctProperties = uniqueIdResponse.responseProperties;
            // Only a run that finds no stored id writes the id and the UTM values; later runs
            // leave them unchanged. Example: distinct_id "abc" in package "com.example.app" yields
            // "abc_com.example.app".
            if (DeviceSetting.DeviceUniqueId.getValue(getApplicationContext()) == null
                    && !TextUtils.isEmpty(uniqueIdResponse.distinct_id)) {
                DeviceSetting.DeviceUniqueId.setValue(
                        getApplicationContext(),
                        String.format("%s_%s", uniqueIdResponse.distinct_id, getApplicationContext().getPackageName()));
                DeviceSetting.UtmCampaign.setValue(getApplicationContext(), uniqueIdResponse.utm_campaign);
                DeviceSetting.UtmContent.setValue(getApplicationContext(), uniqueIdResponse.utm_content);
                DeviceSetting.UtmSource.setValue(getApplicationContext(), uniqueIdResponse.utm_source);
                DeviceSetting.UtmVariant.setValue(getApplicationContext(), uniqueIdResponse.utm_variant);
            }
        } catch (Exception e) {
            // Any exception, including one from a null response, ends the run in failure without
            // retry.
            mLogger.error("Exception while running ShareAppDistinctIdWorker", e);
            return Result.failure();
        }
        return Result.success();
    }
}
