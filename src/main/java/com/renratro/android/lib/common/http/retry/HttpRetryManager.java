/*
 * Stores HttpRetry records as files through ObjectFileStore. Each record has a SortKey with the
 * fixed name "httpretry" and path "HttpRetry", and its mimeType holds the retry ID, so a stored
 * retry is found by its ID. reschedule grows the interval by backoff and jitter, caps it, stamps
 * lastTime, saves through schedule and starts HttpRetryService; cancel deletes the record and
 * restarts the service. Both reschedule and the service restart in cancel do nothing unless the
 * remote flag "EnableHttpRetry" is on, and it defaults to false. A single instance is built lazily
 * from the "AppContext" object in ServiceLocator.
 */
package com.renratro.android.lib.common.http.retry;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.ObjectFileStore;
import com.renratro.android.obfuscated.RemoteConfig;
import com.renratro.android.obfuscated.RetryServiceUtils;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.SortKey;

import java.io.File;

public class HttpRetryManager {

    public final Logger logger = LoggerFactory.getLogger(HttpRetryManager.class);
    /**
     * Created on the first getInstance call and shared after that.
     */
    public static HttpRetryManager instance;

    public final Context context;

    public HttpRetryManager(Context context) {
        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized HttpRetryManager getInstance() {
        if (instance == null)
        {
            final Context context = (Context) ServiceLocator.getInstance().get("AppContext");
            instance = new HttpRetryManager(context);
        }
        return instance;
    }

    public final void schedule(HttpRetry retry) {
        // retry.strategy must be non-null, because it is read before the ID check.
        String processor = retry.strategy.processor;
        if (TextUtils.isEmpty(retry.retryId))
            throw new IllegalStateException("Retry ID must not be null");

        if (TextUtils.isEmpty(processor))
            throw new IllegalStateException("Processor must not be null");

        // The flag is set before saving so the stored copy counts as scheduled; HttpRetryService
        // ignores records that are not.
        retry.scheduled = true;

        logger.d("HttpRetry... Scheduling retry[%s] for processor: %s",
                 retry.retryId, processor);

        SortKey key = newStoreKey();
        key.mimeType = retry.retryId;
        new ObjectFileStore<HttpRetry>().save(key, retry);
    }

    /**
     * Cancels an existing retry
     *
     * @param retry the retry to cancel
     */
    public synchronized void cancel(HttpRetry retry) {
        HttpRetryStrategy strategy = retry.strategy;
        logger.d("HttpRetry... Cancelling retry[%s] for processor: %s",
                 retry.retryId, strategy.getProcessor());

        // Deleted before the service restarts, so its next scan no longer sees this retry.
        removeStored(retry);

        // With the flag off the record is still deleted, but the service is not started.
        if (RemoteConfig.getInstance().getValue("EnableHttpRetry", Boolean.class, Boolean.FALSE)) {
            RetryServiceUtils.startHttpRetryService(context);
        }
    }

    /**
     * Remove a stored instance of the retry
     *
     * @param retry the retry
     */
    public synchronized void removeStored(HttpRetry retry) {
        SortKey key = newStoreKey();
        key.mimeType = retry.retryId;
        // The key includes the retry ID, so only this retry's records match.
        new ObjectFileStore<HttpRetry>().deleteAll(key);
    }

    /**
     * These fields must match HttpRetryService.buildStoreKey, or the service and the manager would
     * look at different files.
     */
    public final SortKey newStoreKey() {
        SortKey key = new SortKey();
        key.name = "httpretry";
        key.path = HttpRetry.class.getSimpleName();

        return key;
    }

    /**
     * Iterate over stored instances of HttpRetry
     *
     * @param visitor the retry visitor implementation
     */
    public synchronized void forEachStored(RetryVisitor visitor) {
        SortKey key = newStoreKey();
        ObjectFileStore<HttpRetry> store = new ObjectFileStore<>();
        for (File persisted : store.findFiles(key)) {
            HttpRetry retry = store.load(persisted);
            // Records that load as null are skipped, and the visitor never sees them.
            if (retry == null)
                continue;

            // The visitor gets the file as well as the retry, so it can delete the file directly.
            visitor.visit(persisted, retry);
        }
    }

    /**
     * Returns without doing anything while "EnableHttpRetry" is off, so retries wait until the
     * flag is turned on.
     */
    public synchronized void reschedule(HttpRetry retry, HttpRetryStrategy nextStrategy) {
        // if retry is disabled, no-op this method, ignore retries until flag is enabled
        if (!RemoteConfig.getInstance().getValue("EnableHttpRetry", Boolean.class, Boolean.FALSE))
            return;

        // Throws once the time since startTime reaches strategy.maxElapsedTime, so callers should
        // check shouldRetry first.
        if (!retry.shouldRetry()) {
            throw new IllegalStateException("Retry should not be attempted based on the requirements given.");
        }

        logger.d("HttpRetry... Re-Scheduling retry[%s] for processor: %s",
                 retry.retryId, nextStrategy.getProcessor());

        // randomize the retry interval by a jitter factor
        long interval = (long) (retry.interval * nextStrategy.backoffMultiplier);
        // With interval 10000 and backoffMultiplier 2.0 the base is 20000, which is then jittered
        // by randomizationFactor; with maxInterval 15000 the next line stores 15000.
        long duration = RetryServiceUtils.jitterDuration(interval, nextStrategy.randomizationFactor);

        retry.strategy = nextStrategy;
        retry.interval = Math.min(duration, nextStrategy.maxInterval);
        // The service computes the next due time as lastTime + interval, so stamping now starts
        // the new wait from this moment.
        retry.lastTime = System.currentTimeMillis();

        // schedule checks the ID and processor, marks the retry scheduled and saves it under the
        // new strategy.
        schedule(retry);

        // Starts the service so it rescans the stored retries and plans its next run.
        RetryServiceUtils.startHttpRetryService(context);
    }

    /**
     * Retry visitor implementation definition
     */
    public interface RetryVisitor {

        /**
         * Method used when visiting the HttpRetry visitor
         *
         * @param store the store file
         * @param retry the retry instance
         */
        void visit(File store, HttpRetry retry);
    }

}
