package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Asks the server's filter endpoint for files added to the account since the newest one stored
 * (e.g. from another device) and stores them, so galleries, albums and explore can show them.
 */
public class FilterSyncTask extends AsyncTask<Void, Void, Integer> {
    public final Logger logger = LoggerFactory.getLogger(FilterSyncTask.class);
    public final Context context;

    public FilterSyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try {
            return new MediaFileLister(context, new MediaFileSyncClient(context)).fetchCloudFiles();
        } catch (Exception e) {
            logger.warn("Filter sync failed", e);
            return 0;
        }
    }
}
