/*
 * Refreshes optimize-image data on a background thread through OptimizeStorageManager, then, on
 * the main thread, tells OptimizeStorageCache that categories were updated. The context is held
 * only weakly, so both steps are skipped once it has been collected.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;

import java.lang.ref.WeakReference;

public class OptimizeImagesTask extends AsyncTask<Void, Void, Boolean> {
    public final Logger logger = LoggerFactory.getLogger(OptimizeImagesTask.class);
    public WeakReference<Context> contextRef;

    public OptimizeImagesTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Boolean doInBackground(Void... voidArr) {
        // FALSE only when the context is already gone; an exception below is logged and still
        // yields TRUE, and onPostExecute ignores the value either way.
        if (this.contextRef.get() == null) {
            return Boolean.FALSE;
        }
        try {
            OptimizeStorageManager.refreshOptimizeImages(this.contextRef.get());
            return Boolean.TRUE;
        } catch (Exception e) {
            this.logger.s("[Exception] Unable to get optimize images ", e);
            return Boolean.TRUE;
        }
    }

    @Override
    public void onPostExecute(@NonNull Boolean bool) {
        if (this.contextRef.get() != null) {
            OptimizeStorageCache.getInstance().notifyCategoriesUpdated();
        }
    }
}
