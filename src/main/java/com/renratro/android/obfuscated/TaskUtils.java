package com.renratro.android.obfuscated;

import android.os.AsyncTask;

public final class TaskUtils {

    /**
     * Cancels a task that has not finished yet. A null task is ignored.
     */
    public static void cancel(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        cancel(task);
    }
}
