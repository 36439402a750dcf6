/*
 * Schedules and runs the backup sync as WorkManager work. schedulePeriodicSync enqueues a
 * media-change-triggered TriggeredSyncWorker and a daily periodic SyncWorker guarded by a stored
 * setting, while requestSync and enqueueSync start an expedited one-off run. Each run goes through
 * doWork, which hands the input Data and a foreground callback to a SyncWorkerImplementation built
 * from the class registry. The static running and cancelRequested flags are shared by every worker
 * in the process: running keeps runs from overlapping and blocks new expedited requests, and
 * cancelRequested tells onStopped whether the stop came from stopSync. A run either starts as a
 * foreground service at once, at most once per 24 hours, or waits for a local promote broadcast.
 */
package com.renratro.android.home.sync.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.NetworkType;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.obfuscated.BeanKey;
import com.renratro.android.obfuscated.ClassRegistry2;
import com.renratro.android.obfuscated.MediaFileSyncClient;
import com.renratro.android.obfuscated.MediaFileSyncHelper;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.PendingMediaCounter;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.SyncCallback;
import com.renratro.android.obfuscated.SyncWorkerImplementation;
import com.fullstory.FS;
import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncWorker extends AbstractWorker
{
    /**
     * Set for the length of doWork so overlapping runs in this process return at once; cleared
     * before doWork returns.
     */
    public static final AtomicBoolean  running           = new AtomicBoolean(false);
    /**
     * Set by stopSync just before cancelling and reset at the start of each doWork; onStopped
     * reads it to tell a requested stop (true) from any other stop, which it reports as a runaway.
     */
    public static final AtomicBoolean  cancelRequested   = new AtomicBoolean(false);
    //minimum time between runs as a foreground service
    public static final long     foregroundIntervalMs =24 * 60 * 60 * 1000;


    /**
     * Stays null if the constructor failed to create the implementation; onStopped checks for
     * that.
     */
    public SyncWorkerImplementation syncImplementation;
    /**
     * Non-null only while registered; registerPromoteReceiver and unregisterPromoteReceiver use
     * this to make repeat calls do nothing.
     */
    public BroadcastReceiver     promoteReceiver;
    /**
     * Created lazily by initDelegate and kept for the life of this worker instance; shared by
     * doWork, getForegroundInfoAsync and the promote receiver.
     */
    public SyncCallback          foregroundDelegate;
    /**
     * Root media URI, watched with descendants so a change anywhere under it can trigger the
     * media-change job.
     */
    public static final Uri mediaUri = Uri.parse("content://media/");

    /**
     * Same 24-hour value as foregroundIntervalMs, used as the repeat interval of the periodic job.
     */
    public static final long periodicIntervalMs = 86400000;

    /**
     * Needs the "AppContext" entry in ServiceLocator. Can be called repeatedly: the triggered job
     * is enqueued on every call, but the periodic job only while PeriodicSyncWorkerScheduled is
     * false, after which that setting is set true.
     */
    public static void schedulePeriodicSync()
    {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");

        // Nothing is scheduled before setup completes, while the refresh token is expired, or
        // while backup is disabled; jobs already enqueued are not cancelled here.
        if (!(Boolean) DeviceSetting.SetupCompleted.getValue(context) || (Boolean) DeviceSetting.RenratroIdRefreshTokenExpired.getValue(context) || (Boolean) DeviceSetting.DisableBackup.getValue(context))
        {
            FS.log_d("Inside Schedule()","Inside Schedule() job cancelled");
            return;
        }

        //setup trigger every time the mediastore provider is modified

        Constraints constraints = new Constraints.Builder()
                .addContentUriTrigger(MediaType.Photo.getUri(), true)
                .addContentUriTrigger(MediaType.Video.getUri(), true)
                .addContentUriTrigger(mediaUri, true)
                .build();

        // This job does not ask for foreground, so in doWork initDelegate takes the branch that
        // registers the promote receiver instead.
        Data input =  new Data.Builder()
                .putString("com.renratro.android.home.intent.sync.extra.Source", SyncWorkSource.MediaChange.name())
                .putBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService", false)

                .build();

        // A distinct subclass is enqueued so the content-triggered job is its own work class,
        // apart from the periodic and expedited SyncWorker jobs, while running the same code.
        AbstractWorker.enqueueUnique(TriggeredSyncWorker.class,constraints,input, AbstractWorker.Tag.Backup,ExistingWorkPolicy.REPLACE);

        SyncSetting syncSetting = SyncSetting.PeriodicSyncWorkerScheduled;
        // This setting is the only guard against enqueuing the periodic job again; stopSync clears
        // it so the next call here re-enqueues the job.
        Boolean definedWorker = syncSetting.getValue(context);
        if(definedWorker)
        {
            return;
        }

        //check for periodic backup
        if(SyncDeviceSetting.BackupConnectionType.<SyncConnectionType>getValue(context)==SyncConnectionType.Any) constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(true).build();
        else constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).setRequiresBatteryNotLow(true).build();

        // Periodic runs ask for foreground, but initDelegate still allows that at most once per
        // foregroundIntervalMs. The constraints above use CONNECTED when BackupConnectionType is
        // Any, otherwise UNMETERED.
        input =  new Data.Builder()
                .putString("com.renratro.android.home.intent.sync.extra.Source", SyncWorkSource.Periodic.name())
                .putBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService", true)
                .build();


        // Tagged Backup like the other sync jobs, so cancelRunningBackupJobs can find it.
        enqueuePeriodic(SyncWorker.class, periodicIntervalMs, TimeUnit.MILLISECONDS, constraints,input, AbstractWorker.Tag.Backup);
        // Set only after the enqueue call returns, so an exception from enqueuePeriodic leaves the
        // flag false and the next call tries again.
        syncSetting.setValue(context, true);

    }

    /**
     * The implementation class is looked up under SYNC_WORKER_IMPLEMENTATION, instantiated through
     * its no-argument constructor, then given the application context.
     */
    public SyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);

        try
        {
            syncImplementation = (SyncWorkerImplementation) ClassRegistry2.getInstance().getRequiredClass(BeanKey.SYNC_WORKER_IMPLEMENTATION).newInstance();
            syncImplementation.init(getApplicationContext());
        }
        catch (Exception e)
        {
            // Failures are only logged and the worker is still built; syncImplementation stays
            // null only when creation itself failed, since the field is assigned before init runs.
            mLogger.e("Exception while initializing SyncWorkerImplementation bean", e);
        }
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync()
    {
        // The callback must exist before the future below reads it; this may be the call that
        // creates it for this worker.
        initDelegate(true);
        // The initializer block calls set on creation, so the returned future is already done when
        // WorkManager receives it.
        return new AbstractFuture<ForegroundInfo>()
        {
            {
                set(foregroundDelegate.getForegroundInfo());
            }

            // The future is completed on creation; get() still builds the ForegroundInfo on each call.
            @Override
            public ForegroundInfo get() throws InterruptedException, ExecutionException
            {
                return foregroundDelegate.getForegroundInfo();
            }
        };
    }

    @NonNull
    @Override
    public Result doWork()
    {
        // Returns success without running when another SyncWorker in this process is already
        // inside doWork; the flag is left untouched in that case.
        if(!running.compareAndSet(false, true))
            return Result.success();
        // Reset here so a stop request from an earlier run does not make this run's onStopped
        // report a requested stop.
        cancelRequested.set(false);

        
        String source = getInputData().getString("com.renratro.android.home.intent.sync.extra.Source");

        mLogger.d("Source Request: " + source);

        // Periodic runs alternate through PeriodicSyncTriggered: with the flag false the run sets
        // it true and syncs, with it true the run clears it and skips. Starting from false, three
        // daily runs sync, skip, then sync again.
        if(SyncWorkSource.Periodic.name().equals(source))
        {
            SyncSetting periodSetting = SyncSetting.PeriodicSyncTriggered;
            if((Boolean) periodSetting.getValue(getApplicationContext()))
            {
                periodSetting.setValue(getApplicationContext(),false);
                mLogger.d("Skipping scheduled job since sync was executed in the last periodic schedule.");
                // This return is outside the try, so the finally does not run and running must be
                // cleared here; left set, every later doWork and enqueueSync in this process would
                // return at once.
                running.set(false);
                return Result.success();
            }
            else
                periodSetting.setValue(getApplicationContext(), true);
        }

        try
        {
            // Must come before runSync, which receives the callback created here; with false it
            // also either starts foreground or registers the promote receiver.
            initDelegate(false);
            // The worker's Result is whatever the implementation returns; an exception propagates
            // after the finally block runs.
            return syncImplementation.runSync(foregroundDelegate,getInputData());
        }
        finally
        {
            // The finally block runs after success or an exception: it clears the flag, cancels
            // every other Backup-tagged job still RUNNING, then drops the promote receiver.
            running.set(false);
            mLogger.d("[SYNC] SyncWorker doWork - Complete");
            cancelRunningBackupJobs();
            unregisterPromoteReceiver();
        }

    }

    @Override
    public void onStopped()
    {
        super.onStopped();
        if (syncImplementation != null)
        {
            // cancelRequested is set only by stopSync, so any other stop, such as lost constraints
            // or a system stop, is reported to the implementation as a runaway.
            boolean isRunaway = !cancelRequested.get();

            syncImplementation.onStopped(isRunaway);
        }
        // Unregistered here as well because the worker can be stopped while doWork is still
        // running, before its finally block.
        unregisterPromoteReceiver();
    }

    /**
     * Adds nothing to SyncWorker; only its class differs, giving the content-URI-triggered job
     * from schedulePeriodicSync its own worker class.
     */
    public static final class TriggeredSyncWorker extends SyncWorker
    {
        public TriggeredSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
        {
            super(context, workerParams);
        }
    }

    /**
     * With isSource false this only reschedules the triggered and periodic jobs. With isSource
     * true and a connection, it refreshes cloud storage info on a new thread, enqueues a Start run
     * with forceSync and foreground set, and broadcasts SyncStartRequested; without a connection
     * it runs the pending-media fallback on a new thread.
     */
    public static void requestSync(@NonNull Context context, boolean isSource)
    {
        // This guard does not check RenratroIdRefreshTokenExpired; enqueueSync and
        // schedulePeriodicSync check it themselves.
        if (!(Boolean) DeviceSetting.SetupCompleted.getValue(context) || (Boolean) DeviceSetting.DisableBackup.getValue(context))
        {
            FS.log_d("Inside start()","Inside start() job cancelled");
            return;
        }

        if (isSource)
        {
            if (NetworkUtil.isConnected(context))
            {

                // Not joined, so the storage refresh may still be running when the sync job
                // starts.
                new Thread(() ->  startSync(context)).start();

                Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncStartRequested");

                enqueueSync(SyncWorkSource.Start, isSource, true);
                // Sent whether or not enqueueSync returned early on its own checks.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            else
            {
                new Thread(() -> runFallback(context)).start();
            }
        }

        //schedule the media change trigger and the periodic job
        schedulePeriodicSync();
    }

    public static void startSync(Context context)
    {
        MediaFileSyncHelper.updateCloudStorageInfo(context, new MediaFileSyncClient(context));
    }

    public static void runFallback(Context context)
    {
        PendingMediaCounter.refreshPendingIfEnabled(context);
    }

    /**
     * The arguments become the Source, ForceSync and RunAsForegroundService input extras; doWork
     * reads Source, initDelegate reads RunAsForegroundService, and ForceSync reaches the
     * implementation only through the input Data. Nothing is enqueued before setup completes,
     * while the refresh token is expired, or while a SyncWorker in this process is inside doWork.
     */
    public static void enqueueSync(SyncWorkSource source, boolean forceSync, boolean isForegroundServiceRunning)
    {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        if (!(Boolean) DeviceSetting.SetupCompleted.getValue(context) || (Boolean) DeviceSetting.RenratroIdRefreshTokenExpired.getValue(context) || SyncWorker.isRunning())
        {
            return;
        }

        Data data = new Data.Builder()
                .putString("com.renratro.android.home.intent.sync.extra.Source", source.name())
                .putBoolean("com.renratro.android.home.intent.sync.extra.ForceSync", forceSync)
                .putBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService", isForegroundServiceRunning)
                .build();

        // Expedited with no constraints; when the app's expedited quota is used up, WorkManager
        // runs it as ordinary work instead of rejecting it.
        AbstractWorker.enqueueExpeditedUnique(SyncWorker.class, null, data, AbstractWorker.Tag.Backup, ExistingWorkPolicy.REPLACE,OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
    }

    /**
     * cancelRequested is set before cancelling so the stopped worker's onStopped reports a
     * requested stop. Clearing PeriodicSyncWorkerScheduled makes schedulePeriodicSync enqueue the
     * periodic job again, unless its own checks return early.
     */
    public static void stopSync()
    {
        cancelRequested.set(true);
        AbstractWorker.cancelUnique(SyncWorker.class);
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        SyncSetting periodSetting = SyncSetting.PeriodicSyncWorkerScheduled;
        periodSetting.setValue(context,false);
        schedulePeriodicSync();
    }

    /**
     * Reflects only workers in this process, since the flag is a static field.
     */
    public static boolean isRunning()
    {
        return running.get();
    }

    /**
     * Cancels any other running sync backup jobs
     */
    public final void cancelRunningBackupJobs()
    {
        ListenableFuture<List<WorkInfo>>  workInfoList;
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");

        try
        {
            workInfoList = WorkManager.getInstance(context).getWorkInfosByTag(Tag.Backup.getTagName());
            // Blocks the calling thread, here doWork's finally block, until WorkManager returns
            // the tag's WorkInfo list.
            List<WorkInfo> workInfoList2 = workInfoList.get();

            if (workInfoList2.size() > 0)
            {
                for (WorkInfo wi: workInfoList2)
                {
                    // Only RUNNING jobs other than this worker are cancelled; enqueued Backup
                    // jobs, such as the pending triggered or periodic job, are kept.
                    if(wi.getState() == WorkInfo.State.RUNNING && !wi.getId().equals(getId())){
                        WorkManager.getInstance(context).cancelWorkById(wi.getId());
                    }
                }
            }

        }catch ( ExecutionException | InterruptedException e)
        {
            // Failures are logged and swallowed so doWork's finally block still goes on to
            // unregister the receiver.
            mLogger.d("[SYNC] Error closing completed job");
            e.printStackTrace();
        }
    }
    /**
     * initDelegate calls this when a run does not start as a foreground service; the promote
     * broadcast can then move the running sync to the foreground later.
     */
    public final void registerPromoteReceiver()
    {
        if (promoteReceiver != null) return;

        promoteReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();

                if ("com.renratro.android.home.intent.sync.action.PromoteServiceForeground".equals(action))
                {
                    if (foregroundDelegate != null)
                    {
                        mLogger.d("[SYNC] Promoting backup to foreground service");
                        // Recorded before promoting, so later runs do not start as a foreground
                        // service until 24 hours after this time.
                        FileSyncSetting.LastForegroundServiceRunTime.setValue(context, System.currentTimeMillis());

                        foregroundDelegate.promoteToForeground(SyncWorker.this);
                    }
                }
            }
        };
        // LocalBroadcastManager delivers only intents broadcast within this process.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(promoteReceiver, new IntentFilter("com.renratro.android.home.intent.sync.action.PromoteServiceForeground"));
    }

    public final void unregisterPromoteReceiver()
    {
        if (promoteReceiver == null) return;
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(promoteReceiver);
        // Cleared so a later registerPromoteReceiver call can register again and repeat calls here
        // do nothing.
        promoteReceiver = null;
    }

    /**
     * Only the first call on a worker instance creates the callback and acts; later calls return
     * at once. The callback class is looked up under SYNC_CALLBACK and built by the
     * implementation.
     */
    public final void initDelegate(boolean isForegroundInfoRequest)
    {
        if (foregroundDelegate != null) {
            return;
        }

        FileSyncSetting lastRunSetting = FileSyncSetting.LastForegroundServiceRunTime;

        Long lastRun = lastRunSetting.getValue(getApplicationContext());
        // Strictly greater: with the last foreground start at time T, a run at T + 25 h gives
        // 90,000,000 > 86,400,000 and may go foreground, while one at exactly T + 24 h may not.
        boolean shouldRunInInterval = System.currentTimeMillis() - lastRun > foregroundIntervalMs;

        boolean runAsForegroundService = getInputData().getBoolean("com.renratro.android.home.intent.sync.extra.RunAsForegroundService", false);

        // Both must hold: the input asked for foreground (the periodic job and requestSync's Start
        // run do, the media-change job does not) and 24 hours have passed.
        boolean shouldRunAsForegroundService = runAsForegroundService && shouldRunInInterval;



        mLogger.d("Check for shouldRunInInterval:"+shouldRunInInterval + "shouldRunAsForegroundService: " +runAsForegroundService+ "RunAsForegroundService: " +shouldRunAsForegroundService);

        foregroundDelegate = syncImplementation.createCallback(ClassRegistry2.getInstance().getRequiredClass(BeanKey.SYNC_CALLBACK));

        // A foreground-info request only needs the callback, so it neither starts foreground nor
        // registers the receiver.
        if (isForegroundInfoRequest)
        {
            return;
        }

        if (shouldRunAsForegroundService)
        {
            mLogger.d("[SYNC] Starting backup to foreground service");
            // Stored before startForeground, so the 24-hour window counts from this start even if
            // startForeground throws.
            lastRunSetting.setValue(getApplicationContext(), System.currentTimeMillis());

            foregroundDelegate.startForeground(this);
        }
        else
        {
            // wait for a request to promote the running backup to the foreground
            registerPromoteReceiver();
        }
    }
}
