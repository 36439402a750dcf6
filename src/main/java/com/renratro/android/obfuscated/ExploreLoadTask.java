package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.ExploreItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads one explore result off the main thread. By default this searches the popular tags (albums,
 * tags and people) matching the keyword; subclasses override load for other queries.
 */
public class ExploreLoadTask extends AsyncTask<Void, Void, ExploreItem> {
    public static final Logger logger = LoggerFactory.getLogger(ExploreLoadTask.class);

    public interface LoadCallback {
        void onLoaded(ExploreItem item);
    }

    public final WeakReference<Context> contextRef;
    public final String keyword;
    public int offset;
    public int limit;
    /** 0: the keyword may appear anywhere in a name; otherwise the name must match it. */
    public int mode;
    /** 0: background priority; higher values run more urgently. */
    public int priority;
    public LoadCallback callback;

    public ExploreLoadTask(Context context, String keyword) {
        contextRef = new WeakReference<>(context == null ? null : context.getApplicationContext());
        this.keyword = keyword;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public ExploreItem load(Context context) {
        return ExploreDataSource.getInstance().getPopularTagsPage(context, new ArrayList<>(), offset, limit, keyword, mode);
    }

    @Override
    public ExploreItem doInBackground(Void... voids) {
        Process.setThreadPriority(priority > 0 ? Process.THREAD_PRIORITY_DEFAULT : Process.THREAD_PRIORITY_BACKGROUND);
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        try {
            return load(context);
        } catch (Exception ex) {
            logger.t("Unable to load explore data: " + ex);
            // a failed load hands nothing on: onCancelled runs instead of onPostExecute
            cancel(false);
            return null;
        }
    }

    @Override
    public void onPostExecute(ExploreItem item) {
        // A null item (nothing found) is passed on too; a failed load never gets here.
        if (callback != null) {
            callback.onLoaded(item);
        }
    }
}
