package com.renratro.android.lib.common.http.retry;

import java.io.Serializable;

/**
 * One persisted retry, stored by HttpRetryManager under its retryId. Times are epoch milliseconds,
 * compared against System.currentTimeMillis().
 */
public class HttpRetry
    implements Serializable {

    private static final long serialVersionUID = 5002117443710376875L;

    long interval;
    long lastTime;
    String retryId;
    boolean scheduled;
    long startTime;
    HttpRetryStrategy strategy;

    public void cancel() {
        HttpRetryManager.getInstance().cancel(this);
    }

    /**
     * Identity is retryId alone. It must be non-null, because equals() and hashCode() dereference
     * it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        HttpRetry httpRetry = (HttpRetry) o;
        return retryId.equals(httpRetry.retryId);
    }

    /**
     * {@code @return} the interval for the current retry
     */
    public final long getInterval() {
        return interval;
    }

    /**
     * {@code @return} the last time this retry was attempted
     */
    public final long getLastTime() {
        return lastTime;
    }

    /**
     * {@code @return} the retry ID
     */
    public final String getRetryId() {
        return retryId;
    }

    /**
     * {@code @return} the start time of this retry
     */
    public final long getStartTime() {
        return startTime;
    }

    /**
     * {@code @return} the strategy for this retry
     */
    public final HttpRetryStrategy getStrategy() {
        return strategy;
    }

    @Override
    public int hashCode() {
        return retryId.hashCode();
    }

    public void reschedule() {
        reschedule(strategy);
    }

    /**
     * Becomes false once maxElapsedTime has passed since startTime. For example, with startTime
     * 1000 and maxElapsedTime 60000, it is false from time 61000 onward.
     */
    public boolean shouldRetry() {
        long delta = System.currentTimeMillis() - startTime;
        return !(delta >= strategy.maxElapsedTime);
    }

    public void reschedule(HttpRetryStrategy strategy) {
        HttpRetryManager.getInstance().reschedule(this, strategy);
    }

}
