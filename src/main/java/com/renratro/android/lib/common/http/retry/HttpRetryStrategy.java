package com.renratro.android.lib.common.http.retry;

import java.io.Serializable;
import java.util.Map;

/**
 * Backoff settings for an HttpRetry. All durations are in milliseconds. The fields are set
 * directly by classes in this package.
 */
public final class HttpRetryStrategy
    implements Serializable {

    private static final long serialVersionUID = 4150354578391805950L;

    /**
     * Multiplies the previous interval on each reschedule. The result is then jittered by
     * randomizationFactor and capped at maxInterval.
     */
    double backoffMultiplier;
    boolean blockingRetry;
    long blockingRetryDelay;
    Map<String, Serializable> extras;
    long initialInterval;
    long maxElapsedTime;
    long maxInterval;
    /**
     * Registered class name resolved through ClassRegistry when the retry runs. schedule()
     * requires it to be non-empty.
     */
    String processor;
    double randomizationFactor;
    /**
     * Delay from startTime to the first attempt, used while lastTime is still 0.
     */
    long startDelay;

    /**
     * {@code @return} the backoff multiplier
     */
    public final double getBackoffMultiplier() {
        return backoffMultiplier;
    }

    /**
     * {@code @return} the blocking retry delay
     */
    public final long getBlockingRetryDelay() {
        return blockingRetryDelay;
    }

    /**
     * {@code @return} the extras
     */
    public final Map<String, Serializable> getExtras() {
        return extras;
    }

    /**
     * {@code @return} the initial interval
     */
    public final long getInitialInterval() {
        return initialInterval;
    }

    /**
     * {@code @return} the maximum elapsed time
     */
    public final long getMaxElapsedTime() {
        return maxElapsedTime;
    }

    /**
     * {@code @return} the maximum interval between retries
     */
    public final long getMaxInterval() {
        return maxInterval;
    }

    /**
     * {@code @return} the processor to use for this strategy
     */
    public final String getProcessor() {
        return processor;
    }

    /**
     * {@code @return} the randomization factor
     */
    public final double getRandomizationFactor() {
        return randomizationFactor;
    }

    /**
     * {@code @return} the start delay
     */
    public final long getStartDelay() {
        return startDelay;
    }

    /**
     * {@code @return} true when the retry is blocking, otherwise false.
     */
    public final boolean isBlockingRetry() {
        return blockingRetry;
    }

}
