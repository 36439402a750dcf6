/*
 * Runs stored HTTP retries on each start when the remote flag "EnableHttpRetry" is on, and stops
 * itself when the flag is off. A run first deletes expired retries, then calls the listener named
 * by each due retry's processor, then plans its own next start. Delays under 15 minutes use a
 * main-thread Handler and longer ones use AlarmManager. A retry is due at startTime + startDelay
 * before any attempt (lastTime 0) and at lastTime + interval after one, and anything within 15
 * seconds counts as now. The stored records are shared with HttpRetryManager through the same key
 * shape.
 */
package com.renratro.android.lib.common.http.retry;

import static android.app.AlarmManager.RTC_WAKEUP;
import static android.app.PendingIntent.FLAG_CANCEL_CURRENT;
import static android.app.PendingIntent.FLAG_IMMUTABLE;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.ClassRegistry;
import com.renratro.android.obfuscated.ContextServices;
import com.renratro.android.obfuscated.ObjectFileStore;
import com.renratro.android.obfuscated.RemoteConfig;
import com.renratro.android.obfuscated.RetryListener;
import com.renratro.android.obfuscated.RetryServiceUtils;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.SortKey;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

public class HttpRetryService
    extends IntentService {

    public final Logger logger = LoggerFactory.getLogger(HttpRetryService.class);

    /**
     * Static and bound to the main looper, so a posted runnable still fires after this service
     * instance has finished.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Points to the latest posted runnable. It is weak so the field does not keep the runnable
     * alive; the handler queue holds it while it is pending.
     */
    public static WeakReference<Runnable> scheduledRunnableRef;

    public HttpRetryService() {
        super(HttpRetryService.class.getSimpleName());
    }

    /**
     * Calculate the delay (except when retry should be attempted imminently)
     *
     * @param retry     the retry
     * @param maxDelay  the maximum delay
     * @return the calculated delay, or null if the retry isn't scheduled.
     */
    @Nullable
    public final Long calculateDelay(HttpRetry retry, long maxDelay) {
        // Unscheduled retries, such as one now inside its listener, return null and do not affect
        // the next run.
        if (!retry.scheduled)
            return null;

        long now = System.currentTimeMillis();
        long last = retry.lastTime;
        long diff;
        if (last == 0L) {
            HttpRetryStrategy strategy = retry.strategy;
            // Never attempted yet: with startTime 1000, startDelay 60000 and now 31000, diff is
            // 30000.
            diff = retry.startTime + strategy.startDelay - now;
        } else {
            diff = last + retry.interval - now;
        }
        // Anything within 15 seconds, including overdue times with a negative diff, counts as
        // immediate.
        if (diff <= SECONDS.toMillis(15L))
            return 0L;

        // Capping at maxDelay lets findNextRunDelay keep a running minimum.
        return Math.min(diff, maxDelay);
    }

    /**
     * Cancel any expired retries
     */
    public final void cancelExpiredRetries() {
        HttpRetryManager.getInstance().forEachStored(new HttpRetryManager.RetryVisitor() {
            @Override
            public void visit(File store, HttpRetry retry) {
                // Only retries whose elapsed time has reached maxElapsedTime are removed.
                if (retry.shouldRetry())
                    return;

                HttpRetryStrategy strategy = retry.strategy;
                logger.d("HttpRetry... Cancelling expired retry[%s] for processor: %s",
                         retry.retryId, strategy.getProcessor());
                // Deletes the file the visitor was given rather than going through removeStored.
                store.delete();
            }
        });
    }

    /**
     * Find out how soon we will next need to run
     *
     * @return the retry delay, or null when nothing is scheduled.
     */
    @Nullable
    public final Long findNextRunDelay() {
        // Long.MAX_VALUE marks that nothing is scheduled; an AtomicLong is used because the
        // anonymous visitor cannot assign a local variable.
        final AtomicLong delay = new AtomicLong(Long.MAX_VALUE);
        HttpRetryManager.getInstance().forEachStored(new HttpRetryManager.RetryVisitor() {
            @Override
            public void visit(File store, HttpRetry retry) {
                // The current minimum is passed as the cap, so the result is never larger; stored
                // delays of 120000 and then 60000 leave 60000.
                Long calculated = calculateDelay(retry, delay.get());
                if (calculated != null)
                    delay.set(calculated);
            }
        });
        if (delay.get() == Long.MAX_VALUE)
            return null;

        // Sets a floor of 15 seconds, so an immediate 0 becomes 15000 and the service does not
        // restart at once.
        return Math.max(delay.get(), SECONDS.toMillis(15L));
    }

    /**
     * Must match HttpRetryManager.newStoreKey so this key finds the same files.
     */
    public final SortKey buildStoreKey() {
        SortKey key = new SortKey();

        key.name = "httpretry";
        key.path = HttpRetry.class.getSimpleName();

        return key;
    }

    /**
     * Processes any retries that are imminent or due
     */
    public final void processDueRetries() {
        HttpRetryManager.getInstance().forEachStored(new HttpRetryManager.RetryVisitor() {
            @Override
            public void visit(File store, HttpRetry retry) {
                // Uses the same 15 second window as calculateDelay, so anything planned as
                // immediate is processed here.
                if (isDueWithinWindow(retry))
                    processRetry(retry);
            }
        });
    }

    public final void processRetry(HttpRetry retry) {
        String handlerClass = retry.strategy.processor;

        // The processor string is looked up in ClassRegistry; if nothing is registered under it,
        // the stored retry is removed so it is not tried again on every run.
        RetryListener retryListener = (RetryListener) ClassRegistry.getInstance().createIfRegistered(handlerClass);
        if (retryListener == null) {
            logger.d("HttpRetry... Processor[%s] is missing, cannot process %s", handlerClass, retry.retryId);
            HttpRetryManager.getInstance().removeStored(retry);
        } else {
            // The retry is saved as unscheduled before onRetry, so it is not picked up again
            // unless the listener reschedules it or throws. Rescheduling sets scheduled back to true and
            // saves over the same file.
            retry.scheduled = false;

            logger.d("HttpRetry... Processor[%s] will process %s", handlerClass, retry.retryId);

            SortKey key = buildStoreKey();
            key.mimeType = retry.retryId;
            new ObjectFileStore<HttpRetry>().save(key, retry);

            try {
                retryListener.onRetry(retry);
            } catch (RuntimeException e) {
                logger.d("HttpRetry... Processor[%s] failed to process %s: %s", handlerClass, retry.retryId, e);
                retry.scheduled = true;
                new ObjectFileStore<HttpRetry>().save(key, retry);
                return;
            }

            logger.d("HttpRetry... Processor[%s] has processed %s", handlerClass, retry.retryId);
        }
    }

    /**
     * Schedule the next run of this service
     */
    public final void scheduleNextRun(Context context) {
        // Null means no stored retry is scheduled, so no further start is arranged.
        Long delay = findNextRunDelay();
        if (delay == null) {
            logger.d("HttpRetry... There are 0 retries to schedule.");
            return;
        }

        if (logger.isDebugEnabled()) {
            // Used only to choose between logging seconds and logging minutes.
            double minutes = (double) delay / MINUTES.toMillis(1L);
            if (minutes < 1) {
                logger.d("HttpRetry... Scheduling next run in %d seconds (%d)",
                         delay / SECONDS.toMillis(1L), delay);
            } else {
                logger.d("HttpRetry... Scheduling next run in %.1f minutes (%d)",
                         minutes, delay);
            }
        }

        // Short delays use the in-process Handler and longer ones use an alarm, which can start
        // the service again later.
        if (delay < MINUTES.toMillis(15L)) {
            logger.d("HttpRetry... Scheduled delay is less than 15 minutes, starting Handler");

            // Removes the earlier pending runnable so only one Handler restart is queued.
            Runnable r = scheduledRunnableRef != null ? scheduledRunnableRef.get() : null;
            if (r != null) {
                mainHandler.removeCallbacks(r);
                scheduledRunnableRef = null;
            }

            final Runnable finalRunnable = new Runnable() {
                public void run() {
                    // only the most recently scheduled runnable restarts the service
                    if (scheduledRunnableRef != null && scheduledRunnableRef.get() == this) {
                        logger.d("HttpRetry... Scheduled handler has been triggered, restarting service");

                        // Uses the application context, because this service instance may have
                        // finished by the time the runnable fires.
                        RetryServiceUtils.startHttpRetryService((Context) ServiceLocator.getInstance().get("AppContext"));
                    }
                }
            };

            mainHandler.postDelayed(finalRunnable, delay);
            // Set after posting; the runnable checks this reference, so a runnable that has been
            // replaced does nothing when it fires.
            scheduledRunnableRef = new WeakReference<>(finalRunnable);
        } else {
            logger.d("HttpRetry... Scheduled delay will be handled by the AlarmManager");

            ClassRegistry cr = ClassRegistry.getInstance();
            Class<?> cls = cr.getRequiredClass("HttpRetryService");
            Intent intent = new Intent(context, cls);
            // The fixed request code with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
            // for this intent, so only the latest alarm stays; FLAG_IMMUTABLE is required from API
            // 31.
            PendingIntent pi = PendingIntent.getService(context, -1173257291, intent, FLAG_CANCEL_CURRENT | FLAG_IMMUTABLE);

            AlarmManager am = (AlarmManager) ContextServices.getSystemService(context, ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and can wake the device; from API 19, set may
            // deliver the alarm later than asked.
            am.set(RTC_WAKEUP, System.currentTimeMillis() + delay, pi);
        }
    }

    /**
     * A retry is due when the scheduled time is 15 seconds or less from now
     *
     * @param retry the retry instance
     * @return true if the retry is due, otherwise false
     */
    public final boolean isDueWithinWindow(HttpRetry retry) {
        // Unscheduled retries are never due, which keeps one already handed to its listener from
        // being processed twice.
        if (!retry.scheduled)
            return false;

        long now = System.currentTimeMillis();
        long last = retry.lastTime;
        long diff;
        if (last == 0L) {
            HttpRetryStrategy strategy = retry.strategy;
            diff = retry.startTime + strategy.startDelay - now;
        }
        else {
            diff = last + retry.interval - now;
        }
        return diff <= SECONDS.toMillis(15L);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Checked on every start, so turning the flag off stops the service on its next run.
        if (!RemoteConfig.getInstance().getValue("EnableHttpRetry", Boolean.class, Boolean.FALSE)) {
            logger.d("HttpRetry... Unscheduling HttpRetryService Service.");
            RetryServiceUtils.stopHttpRetryService(this);
        }
        else {
            logger.d("HttpRetry... Starting HttpRetryService Service.");
            // Expired retries are removed before processing so they are not run. Processing comes
            // before scheduling so retries that failed or were rescheduled count toward the next
            // delay.
            cancelExpiredRetries();
            processDueRetries();
            scheduleNextRun(this);
        }
    }

}
