package ly.img.android.pesdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.renratro.android.obfuscated.ImglySettings;
import com.renratro.android.obfuscated.PesdkUtils;
import com.fullstory.FS;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This class is the base Activity for the editor activities. It owns the {@link StateHandler} of
 * the editor session, provides themed layout inflaters and context wrappers and delivers
 * activity results to {@link ResultCallback} callbacks.
 *
 * @see StateHandler
 * @see ImglySettings
 */
@SuppressWarnings("unused")
public class ImgLyActivity extends AppCompatActivity implements ImgLyContext {
    /**
     * onSaveInstanceState writes the settings under this key and initStateHandler reads them back,
     * so both sides must use the same key.
     */
    public static String settingsListKey = "settingsList";
    /**
     * The http cache size in mb for caching http requests. It used the external cache memroy if
     * available
     */
    public static int cacheSizeMb = 12;
    // Request code counter for result callbacks.
    public int requestCodeCounter = 0;

    // Map to store callback and assign them to private unique keys (IDs) which represent as
    // requestCodeCounter mapped to int values (resultCallbacksID)
    // those resultCallbacks are than called from onActivityResult(public callBack trigger)
    public final HashMap<Integer, ResultCallback> resultCallbacks = new HashMap<>();

    /**
     * This is created on first use by getImgLyIntent and cleared in onDestroy when finishing.
     */
    public ImgLyIntent imgLyIntent = null;

    // The stateHandel for this Activity where all modules can retive the current settings.
    public StateHandler stateHandler = null;

    public       String broadcastAction = null;
    public       String broadcastPermission = null;
    /**
     * The lock is fair (true), so waiting threads acquire it in arrival order. It guards the
     * check-and-create in initStateHandler.
     */
    public Lock stateLock        = new ReentrantLock(true);

    public static int nextRequestCode(ImgLyActivity context) {
        // Post-increment returns the current value, so the first request code is 0 and each call
        // then advances by one.
        return context.requestCodeCounter++;
    }

    public static HashMap getResultCallbacks(ImgLyActivity activity) {
        return activity.resultCallbacks;
    }

    public LayoutInflater layoutInflater;
    public ImgLyContextWrapper contextWrapper;
    public AsyncLayoutInflater asyncLayoutInflater;

    public static LayoutInflater getActivityInflater(ImgLyActivity activity) {
        return activity.layoutInflater;
    }

    /**
     * ImgLy contexts supply their own themed inflater. Any other context gets a plain
     * ContextThemeWrapper.
     */
    public static LayoutInflater createThemedInflater(Context context, int resId) {
        LayoutInflater inflater;
        if (context instanceof ImgLyContext) {
            inflater = ((ImgLyContext) context).getThemedInflater(resId);
        } else {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, resId);
            inflater = LayoutInflater.from(themedContext);
        }
        return inflater;
    }

    /**
     * returns the base layout inflater of the context
     *
     * @param source c
     * @return layout inflater
     */
    public static LayoutInflater getInflater(Context source) {
        return source instanceof ImgLyContext
                ? ((ImgLyContext) source).getBaseLayoutInflater()
                : LayoutInflater.from(source);
    }

    /**
     * You can use this instance context and call methods which changed the theme and will affect
     * child views from the returned instance of this context.
     *
     * @param context wich the Method get an {@link ImgLyContextWrapper}
     * @return {@link ImgLyContextWrapper}
     */
    public static ImgLyContextWrapper getImgLyContext(Context context) {
        // Only ImgLy contexts are accepted. Theme 0 returns the shared wrapper, not a new one.
        if (!(context instanceof ImgLyContext)) {
            throw new IllegalArgumentException("Context needs to be an ImgLyContext");
        }
        ImgLyContext imgLyActivity = (ImgLyContext) context;
        return imgLyActivity.getContextWrapper(0);
    }

    /**
     * Return a {@link LayoutInflater} for the specific theme id. This {@link LayoutInflater} use
     * the {@link ImgLyContextWrapper} and provide a {@link ImgLyContext} interface to the views
     * which are created.
     *
     * @param themeResId Android theme id from style.xml or 0
     * @return inflater
     */
    @Override
    public LayoutInflater getThemedInflater(int themeResId) {
        // Theme 0 returns the cached base inflater, which setTheme may already have themed. Any
        // other id builds a new wrapper and inflater on every call.
        if (themeResId == 0) {
            return layoutInflater;
        } else {
            Context themedContext = new ImgLyContextWrapper(this, themeResId);
            return LayoutInflater.from(themedContext);
        }
    }

    /**
     * Searches the view hierarchy depth first for the first {@link EditorPreview}.
     *
     * @param viewGroup From wich all subviews should get looked.
     * @return The first {@link EditorPreview} or null
     */
    public EditorPreview findEditorPreview(ViewGroup viewGroup) {
        // The search is depth-first in child order. A ViewGroup that is itself an EditorPreview is
        // returned without searching inside it.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof EditorPreview) {
                return (EditorPreview) child;
            } else if (child instanceof ViewGroup) {
                EditorPreview editorPreview = findEditorPreview((ViewGroup) child);
                if (editorPreview != null) {
                    return editorPreview;
                }
            }
        }
        return null;
    }


    /**
     * This method is supposed to be overridden by the child.
     * Change this to set another product then the default PESDK product.
     *
     * @return the product, or null to create the StateHandler without a product
     */
    public IMGLYProduct getProduct() {
        return null;
    }

    /**
     * Initializes the {@link StateHandler} from the retained instance, the saved instance state
     * or the intent, if it is not set yet.
     *
     * @param savedInstanceState the saved instance state from {@link #onCreate(Bundle)} ()} of
     *                           {@link ImgLyActivity}
     * @return <b>true</b> if the {@link StateHandler} was set by this call.
     * <b>false</b> if a {@link StateHandler} already existed.
     */
    public boolean initStateHandler(@Nullable Bundle savedInstanceState) {
        boolean created = false;
        // The lock is held across the null check and the assignment, so concurrent callers cannot
        // both build a handler. getStateHandler's unlocked null check is repeated here.
        stateLock.lock();
        StateHandler stateHandler;
        if (this.stateHandler == null) {
            //noinspection deprecation
            stateHandler = (StateHandler) getLastCustomNonConfigurationInstance();
            if (stateHandler == null) {
                // The sources are tried in order: retained instance, then the saved bundle, then
                // the intent.
                ImglySettings settings =
                        savedInstanceState == null ? null : savedInstanceState.getParcelable
                                (settingsListKey);

                if (settings == null) {
                    stateHandler = null;
                } else {
                    stateHandler = new StateHandler(this, settings);
                }

                if (stateHandler == null) {
                    settings = getImgLyIntent().getSettingsList();
                    IMGLYProduct product = getProduct();
                    // When getProduct() returns null, the handler is built without a product.
                    if (product == null) {
                        stateHandler = new StateHandler(this, settings);
                    } else {
                        stateHandler = new StateHandler(this, product, settings);
                    }

                }
                // This runs for both the restored settings and the intent settings, after the
                // handler is built from them. A retained handler skips it.
                settings.release();
            }
            // This is called for retained and newly built handlers alike.
            stateHandler.L(this);
            this.stateHandler = stateHandler;
            created = true;
        }
        stateLock.unlock();

        return created;
    }

    /**
     * This is a simple wrapper for {@link #startActivityForResult(Intent, int)} which
     * automatic assign request codes from {@link ResultCallback} callbacks and execute them on
     * incoming data.
     *
     * @param intent   which as supposed to be opend(called) and return data to this activity
     * @param callback which would be called on incoming data
     */
    @AnyThread
    public void startForResult(Intent intent, ResultCallback callback) {
        startActivityForResult(intent, callback);
    }

    public void startActivityForResult(final Intent intent, final ResultCallback callback) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
            @Override
            public void run() {
                // The counter, the callback map and the start call are all done together inside
                // this runnable, so the callback is stored under its id before the activity
                // starts.
                int id = nextRequestCode(ImgLyActivity.this);
                HashMap idMap = getResultCallbacks(ImgLyActivity.this);
                idMap.put(id, callback);
                //noinspection deprecation
                ImgLyActivity.this.startActivityForResult(intent, id);
            }
        });

    }

    /**
     * Return the {@link EditorPreview} of this activity. The preview is looked up once and cached.
     *
     * @return The first {@link EditorPreview} or null
     */
    public EditorPreview getEditorPreview() {
        // Only a non-null result is cached. If no preview is found, the hierarchy is searched
        // again on the next call.
        if (editorPreview == null) {
            editorPreview = findEditorPreview(((ViewGroup) getWindow().getDecorView().getRootView()));
        }
        return editorPreview;
    }

    public EditorPreview editorPreview;


    /**
     * This Interface can be implemented to retrieve an call back for a invoked
     * {@code startActivityForResult()} call. This callback comes asynchronous.
     * <p/>
     * {@link #deliverResult(int resultCode, Intent data)} gets invoked on a background thread.
     *
     * @see #startActivityForResult(android.content.Intent, ResultCallback)
     */
    public interface ResultCallback {
        /**
         * This is the same as {@link ImgLyActivity#onActivityResult(int, int, Intent)} but only
         * executed in a single call.
         *
         * @param resultCode The standard {@link android.app.Activity#RESULT_OK} and other system
         *                   values or custom ones.
         * @param data       The new {@link Intent} result, who could be null
         * @see ImgLyActivity#onActivityResult(int, int, Intent)
         */
        void deliverResult(int resultCode, Intent data);
    }

    /**
     * Returns the {@link ImgLyIntent} of the activity intent, created on first access.
     *
     * @return {@link ImgLyIntent} of the activity intent
     */
    public ImgLyIntent getImgLyIntent() {
        if (imgLyIntent != null) {
            return imgLyIntent;
        }
        // Built once from the raw activity intent. The result is cached until onDestroy clears it
        // when finishing.
        return imgLyIntent = ImgLyIntent.fromIntent(super.getIntent());
    }


    /**
     * Returns the current StateHandler, Means a {@link StateHandler} which represents the current
     * context state. Settings, States in an editor session. It gets initialized on first access
     * if it is not set yet.
     *
     * @return Returns the StateHandel of this activity
     */
    @Override
    public StateHandler getStateHandler() {
        // With a null bundle this falls back to the retained instance, then to the intent.
        if (stateHandler == null) {
            initStateHandler(null);
        }
        return stateHandler;
    }

    @Override
    public AssetConfig getConfig() {
        return getStateHandler().u(AssetConfig.class);
    }

    /**
     * Use {@link #getImgLyIntent()} instead.
     *
     * @return the stored {@link Intent}
     */
    @Deprecated
    @Override
    public Intent getIntent() {
        return super.getIntent();
    }


    @Override
    public LayoutInflater getBaseLayoutInflater() {
        return layoutInflater;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // remove() makes each callback fire at most once. Request codes with no stored callback
        // only log an error.
        final ResultCallback callback = resultCallbacks.remove(requestCode);
        if (callback != null) {
            // The callback runs as a worker task, not inside this method, which matches the
            // background-thread note on ResultCallback.
            ThreadUtils.getWorker().addTask(new ThreadUtils.d("onActivityResult") {
                @Override
                public void run() {
                    callback.deliverResult(resultCode, data);
                }
            });
        } else {
            FS.log_e("IMGLY", "OnActivityResult " + "callback is null");
        }
    }

    /**
     * Installs the HTTP cache, creates the layout inflaters and the context wrapper and reads the
     * source and output uri from the intent.
     *
     * @param savedInstanceState the saved instance if one
     * @see #initStateHandler(Bundle)
     */
    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs on every onCreate, including recreation after a configuration change.
        initHttpCache();

        layoutInflater = LayoutInflater.from(this);
        asyncLayoutInflater = new AsyncLayoutInflater(this);
        contextWrapper = new ImgLyContextWrapper(this, 0);


        broadcastAction = getImgLyIntent().getBroadcastAction();
        broadcastPermission = getImgLyIntent().getBroadcastPermission();

        // The render is acquired only on a fresh start, not when the handler was retained. It
        // pairs with the single release in onDestroy when finishing.
        if (getLastCustomNonConfigurationInstance() == null) {
            ThreadUtils.acquireGlRender();
        }
    }

    /**
     * Clean up. Resets the theme of the image source and releases the resources of this activity
     * if it is finishing.
     */
    @Override
    public void onDestroy() {
        // This requires stateHandler to be set. The theme is read here before the finishing branch
        // below nulls the field.
        int contextTheme = stateHandler.u(UiConfigTheme.class)
                .h0();
        // This replaces the ImageSource wrapper that setTheme built on this activity with one
        // built on PesdkUtils.getContext().
        ImageSource.setContextThemeWrapper(new ContextThemeWrapper(PesdkUtils.getContext(),
                contextTheme));

        // On a configuration change nothing is released, because the handler is passed to the next
        // instance through onRetainCustomNonConfigurationInstance.
        if (isFinishing()) {
            EditorPreview editorPreview = getEditorPreview();
            if (editorPreview != null) {
                editorPreview.U();
            }
            flushHttpCache();
            ThreadUtils.saveReleaseGlRender();

            // Pending callbacks are dropped, so results that arrive later find no entry and only
            // log.
            resultCallbacks.clear();
            // Release references so they can be garbage collected
            imgLyIntent = null;
            stateHandler = null;
            contextWrapper = null;
            layoutInflater = null;
            asyncLayoutInflater = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This may be null when the layout has no EditorPreview.
        EditorPreview editorPreview = getEditorPreview();
        if (editorPreview != null) {
            editorPreview.S();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EditorPreview editorPreview = getEditorPreview();
        if (editorPreview != null) {
            editorPreview.T();
        }
    }

    /**
     * If you what to overriden this method please append {@code stateHandler.h();} to the
     * method.
     *
     * @return the current {@link StateHandler}
     */
    @Override
    public
    @Nullable
    Object onRetainCustomNonConfigurationInstance() {
        stateHandler.h();
        // initStateHandler in the recreated activity picks this object up through
        // getLastCustomNonConfigurationInstance().
        return stateHandler;
    }

    /**
     * {@inheritDoc}
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // During a configuration change the handler is retained instead, so the settings go into
        // the bundle only for other saves.
        if (!isChangingConfigurations()) {
            ImglySettings list = getStateHandler().l();
            outState.putParcelable(settingsListKey, list);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setTheme(int resId) {
        super.setTheme(resId);
        // Every cached inflater and wrapper is rebuilt, so later theme 0 lookups in
        // getThemedInflater and getContextWrapper use this theme.
        layoutInflater = LayoutInflater.from(new ImgLyContextWrapper(this, resId));

        asyncLayoutInflater = new AsyncLayoutInflater(new ImgLyContextWrapper(this, resId));
        contextWrapper = new ImgLyContextWrapper(this, resId);
        ImageSource.setContextThemeWrapper(new ImgLyContextWrapper(this, resId));
    }

    @Override
    public ImgLyContextWrapper getContextWrapper(int themeID) {
        if (themeID == 0) {
            return contextWrapper;
        }
        return new ImgLyContextWrapper(this, themeID);
    }

    /**
     * This initialise a HTTP cache.
     *
     * @see #cacheSizeMb
     */
    public void initHttpCache() {
        try {
            // The external cache dir is preferred. The internal cache dir is used when the
            // external one is null or does not exist.
            File externalCacheDir = PesdkUtils.getContext().getExternalCacheDir();
            if (externalCacheDir == null || !externalCacheDir.exists()) {
                externalCacheDir = PesdkUtils.getContext().getCacheDir();
            }

            File httpCacheDir = new File(externalCacheDir, "http");
            // This is int arithmetic widened to long afterwards: 12 MB gives 12 * 1024 * 1024 =
            // 12582912 bytes, but 2048 or more overflows.
            long httpCacheSize = cacheSizeMb * 1024 * 1024; // in bytes
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            // The failure is only printed, and the activity continues without installing this
            // cache.
            e.printStackTrace();
        }
    }

    /**
     * Flushes the installed HTTP response cache to storage.
     */
    public void flushHttpCache() {
        HttpResponseCache installed = HttpResponseCache.getInstalled();
        // When no cache is installed, flushing is skipped.
        if (installed != null) {
            installed.flush();
        }
    }

    /**
     * This wrap the current {@link ImgLyActivity} with a theme. It only keeps a weak reference to
     * the activity because the activity could not be alive all the time.
     */
    public static class ImgLyContextWrapper extends ContextThemeWrapper implements ImgLyContext {

        /**
         * get() returns null once the activity has been collected, and every delegating method
         * below then throws a NullPointerException.
         */
        public final WeakReference<ImgLyActivity> activityRef;

        public ImgLyContextWrapper(ImgLyActivity mBase, int themeResId) {
            super(mBase, themeResId);
            this.activityRef = new WeakReference<>(mBase);
        }

        @Override
        public LayoutInflater getThemedInflater(int themeResId) {
            return activityRef.get().getThemedInflater(themeResId);
        }

        @Override
        public AssetConfig getConfig() {
            return activityRef.get().getConfig();
        }

        @Override
        public StateHandler getStateHandler() {
            return activityRef.get().getStateHandler();
        }

        @Override
        public LayoutInflater getBaseLayoutInflater() {
            return ImgLyActivity.getActivityInflater(activityRef.get());
        }

        @Override
        public ImgLyContextWrapper getContextWrapper(int themeID) {
            return activityRef.get().getContextWrapper(themeID);
        }
    }
}
