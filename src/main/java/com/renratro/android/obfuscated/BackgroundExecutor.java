package com.renratro.android.obfuscated;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for preference file writes, so writes land in the order they were
 * queued.
 */
public final class BackgroundExecutor {
    public static ExecutorService executor;

    public static synchronized Executor get() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
