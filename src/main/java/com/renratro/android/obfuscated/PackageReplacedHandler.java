/*
 * Acts only on the package-replaced action and ignores every other one. It logs the update,
 * re-registers FullStoryHelper and schedules a profile update, then does user, sync and
 * activity-flag work only if setup is complete. Analytics refresh and cache deletion run either
 * way, with deletion last.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.home.common.receivers.UpgradeReceiver;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryHelper;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryProfileUpdateWorker;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.woker.GetAccountOptionsJobWorker;

import java.io.File;

/**
 * Handler for the MY_PACKAGE_REPLACED broadcast.
 * 
 * Upon package replacement, restarts FullStory, reschedules the workers once setup is completed
 * and clears the cache directory.
 */
public class PackageReplacedHandler implements UpgradeReceiver.UpgradeListener
{
    @Override
    public void onUpgradeAction(Context context, String action)
    {
        if ("android.intent.action.MY_PACKAGE_REPLACED".equals(action))
        {
            UiEventTracker.logAppUpdated(context);
            FullStoryHelper.register(context);
            FullStoryProfileUpdateWorker.scheduleProfileUpdate();
            
            // The casts unbox the stored settings, so a null value here would throw.
            if (((Boolean)DeviceSetting.SetupCompleted.getValue(context)).booleanValue())
            {
                FullStoryHelper.updateUser(context);
                SyncWorker.schedulePeriodicSync();
                UISetting.MainActivityShown.setValue(context, Boolean.valueOf(true));
                
                // Account options are fetched only when RenratroIdSetupCompleted is true but no
                // UniversalId is stored yet.
                if (
                        ((Boolean)DeviceSetting.RenratroIdSetupCompleted.getValue(context)).booleanValue() &&
                                (TextUtils.isEmpty((CharSequence)DeviceSetting.UniversalId.getValue(context)))
                ) {
                    GetAccountOptionsJobWorker.scheduleAccountOptions();
                }
            }
            // Runs whether or not setup is complete.
            AnalyticsTracker.refresh();
            
            clearCache(context);
        }
    }
    
    /**
     * Any exception from the deletion is caught and printed, so a failed clear never escapes to
     * onUpgradeAction.
     */
    public static void clearCache(Context context)
    {
        try
        {
            deleteRecursively(context.getCacheDir());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes depth-first so each directory is empty when its own delete runs; the directory
     * passed in is removed as well, not only its contents. The first failure returns false and
     * leaves the remaining entries in place, and null or a path that is neither a directory nor a
     * file also gives false.
     */
    public static boolean deleteRecursively(File dir)
    {
        if ((dir != null) && (dir.isDirectory()))
        {
            // File.list can return null on an I/O error; the loop would then throw, which
            // clearCache catches.
            String[] children = dir.list();
            for (String element : children)
            {
                boolean success = deleteRecursively(new File(dir, element));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        }
        if ((dir != null) && (dir.isFile())) {
            return dir.delete();
        }
        return false;
    }
}
