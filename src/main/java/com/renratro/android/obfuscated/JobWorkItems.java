package com.renratro.android.obfuscated;

import android.app.job.JobWorkItem;
import android.content.Intent;

public final class JobWorkItems {
    /**
     * Wraps the intent in a new JobWorkItem; each call builds a separate item.
     */
    public static JobWorkItem create(Intent intent) {
        return new JobWorkItem(intent);
    }
}
