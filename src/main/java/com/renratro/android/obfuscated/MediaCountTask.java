package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Counts the media items the gallery can show (every record in FileSyncDatabase) off the main
 * thread; subclasses act on the count in onPostExecute.
 */
public class MediaCountTask extends AsyncTask<Void, Void, Integer> {
    public final WeakReference<Context> contextRef;

    public MediaCountTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public Integer doInBackground(Void... voids) {
        Context context = contextRef.get();
        if (context == null) {
            return 0;
        }
        return (int) FileSyncDatabase.getInstance(context).countFiles();
    }
}
