/*
 * Shows a media file's thumbnail in an ImageView through Glide, fetching a file when none is on
 * hand. load runs a ThumbnailTask that looks for the local or temp file in the background, then on
 * the main thread tries a cached thumbnail. Failing both, it records a PendingLoad keyed by path
 * and starts a FileFetchTask. Any file found goes to loadFile, which picks a GIF or bitmap
 * request, and pendingLoads links fetch tasks, cancelLoad and the single retry in onLoadFailed.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailLoader {
    public static Logger log = LoggerFactory.getLogger(ThumbnailLoader.class);

    /**
     * Keyed by MediaFile.path. Only cancelLoad removes entries, so an entry is reused when the
     * same path is loaded again.
     */
    public final Map<String, PendingLoad> pendingLoads;
    public final Context context;
    public final RequestManager glideRequests;
    public ThumbnailOptions requestOptions;
    /**
     * Runs up to eight ThumbnailTasks and FileFetchTasks at once. After shutdownExecutor it
     * rejects new work, so load must not be called after that.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(8);
    public int overrideWidth;
    public int overrideHeight;
    public RequestListener<GifDrawable> gifListener;
    public RequestListener<Bitmap> bitmapListener;

    public ThumbnailLoader(@NonNull Context context) {
        this.context = context;
        glideRequests = Glides.withContext(context);
        pendingLoads = new HashMap<>();
        overrideWidth = Integer.MIN_VALUE;
        overrideHeight = Integer.MIN_VALUE;
        requestOptions = new ThumbnailOptions()
                .override(overrideWidth, overrideHeight)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    /**
     * Builds fresh options rather than editing the old ones; requests already begun keep the
     * options they were given.
     */
    public void setOverrideSize(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;

        requestOptions = new ThumbnailOptions()
                .override(overrideWidth, overrideHeight)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    public void load(MediaFile file, ImageView view) {
        new ThumbnailTask(context, file, view).executeOnExecutor(executor);
    }

    public final void loadFile(final File file, ImageView imageView) {
        // The test is a case-sensitive suffix on the absolute path: a.gif takes the GIF path, and
        // a.GIF takes the bitmap path.
        if (file.getAbsolutePath().endsWith(".gif")) {
            glideRequests.asGif()
                    .load(file)
                    .placeholder(R.color.transparent)
                    .listener(getGifListener())
                    .centerCrop()
                    .apply(requestOptions)
                    .into(imageView);
        } else {
            // FaceImageLoader.RotateTransform for this file runs before CenterCrop, since
            // MultiTransformation applies its transforms in order.
            glideRequests.asBitmap()
                    .load(file)
                    .placeholder(R.color.transparent)
                    .listener(getBitmapListener())
                    .transform(new MultiTransformation<Bitmap>(
                            new FaceImageLoader.RotateTransform(file, true),
                            new CenterCrop()))
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * Built once and reused for every GIF request. onResourceReady returns false so Glide still
     * hands the resource to the target.
     */
    public final RequestListener<GifDrawable> getGifListener() {
        if (null == gifListener) {
            gifListener = new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return ThumbnailLoader.this.onLoadFailed(e, model);
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            };
        }
        return gifListener;
    }

    public final RequestListener<Bitmap> getBitmapListener() {
        if (null == bitmapListener) {
            bitmapListener = new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return ThumbnailLoader.this.onLoadFailed(e, model);
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            };
        }
        return bitmapListener;
    }

    /**
     * Returning true keeps Glide from passing the failure on to the target. A failure with no
     * matching PendingLoad gets no retry. A match gets one retry through load, and fallbackShown
     * blocks any further retry for that entry.
     */
    public final boolean onLoadFailed(@Nullable GlideException e, Object model) {
        log.t("Loading thumbnail failed, details: " + e);

        PendingLoad pendingLoad = pendingLoads.get(model);
        if (pendingLoad == null) {
            // Falls back to the entry whose fetched file equals the model, since loadFile passes
            // that File to Glide as the model.
            pendingLoad = findFetchedLoad(model);
        }
        if (pendingLoad != null && !pendingLoad.fallbackShown) {
            load(pendingLoad.file, pendingLoad.view);
            pendingLoad.fallbackShown = true;
        }

        return true;
    }

    private PendingLoad findFetchedLoad(Object model) {
        for (PendingLoad candidate : pendingLoads.values()) {
            if (candidate.fetchedFile != null && candidate.fetchedFile.equals(model)) {
                return candidate;
            }
        }
        return null;
    }

    public void cancelLoad(MediaFile file) {
        if (file == null) {
            return;
        }

        // The removed PendingLoad is still held by its FileFetchTask, which checks cancelled
        // before showing its file. A ThumbnailTask already running is not stopped.
        PendingLoad pendingLoad = pendingLoads.remove(file.path);

        if (pendingLoad != null) {
            pendingLoad.cancelled = true;
            TaskUtils.cancel(pendingLoad.fetchTask);
        }
    }

    public void shutdownExecutor() {
        // shutdownNow interrupts running tasks and drops queued ones. Later onPostExecute checks
        // then see isShutdown, so no more fetches start and no fetched file is shown.
        executor.shutdownNow();
    }

    public final File findCachedFile(MediaFile mediaFile) {
        File cachedFile = null;
        // Only media with a fileId is looked up, and the generated path counts only if that file
        // exists.
        if (mediaFile.fileId != null) {
            cachedFile= ThumbnailGenerator.getThumbnailFile(context, mediaFile);
        }
        return cachedFile != null && cachedFile.exists() ? cachedFile : null;
    }

    public final File findLocalFile(MediaFile media) {
        File localFile = new File(media.path);
        // Falls back to the download temp file when the original path is missing or unreadable;
        // returns null if that is absent too.
        if(!localFile.exists() || !localFile.canRead()) {
            localFile = MediaDownloader.DownloadHelper.getTempFile(context, media);
        }
        return localFile.exists() ? localFile : null;
    }

    public class PendingLoad {
        public ImageView view;
        public MediaFile file;
        public FileFetchTask fetchTask;
        public File fetchedFile;
        public boolean cancelled = false;
        public boolean fallbackShown = false;
    }

    public class ThumbnailTask extends AsyncTask<Void, Void, File> {
        /**
         * Weak, so the task does not keep the Context alive. A collected Context makes
         * doInBackground return null, sending onPostExecute down the cache and fetch path.
         */
        public WeakReference<Context> contextRef;
        public MediaFile file;
        public ImageView view;

        public ThumbnailTask(Context context, final MediaFile file, ImageView view) {
            contextRef = new WeakReference<>(context);
            this.file = file;
            this.view = view;
        }

        @Override
        public File doInBackground(Void... params) {
            Context context = contextRef.get();

            if (null == context) {
                return null;
            }

            return findLocalFile(file);
        }

        @Override
        public void onPostExecute(File file) {
            // Runs on the main thread. A missing local file is retried as a cached thumbnail
            // before any fetch.
            if (null == file) {
                file = findCachedFile(this.file);
            }

            if (null != file) {
                loadFile(file, view);
            } else {
                addPendingLoad(this.file);
                if (pendingLoads.containsKey(this.file.path) && !executor.isShutdown()) {
                    PendingLoad pendingLoad = pendingLoads.get(this.file.path);
                    // The newest view for a path replaces any earlier one. A new fetch task starts
                    // on each call, even if one is already running for that path.
                    pendingLoad.view = this.view;
                    pendingLoad.fetchTask = new FileFetchTask(pendingLoad);
                    pendingLoad.fetchTask.executeOnExecutor(executor);
                }
            }
        }
    }

    public final void addPendingLoad(MediaFile file) {
        String path = file.path;

        // A known path keeps its existing MediaFile and view; only cancelled is reset to false.
        if (!pendingLoads.containsKey(path)) {
            PendingLoad pendingLoad = new PendingLoad();
            pendingLoad.file = file;

            pendingLoads.put(path, pendingLoad);
        } else {
            pendingLoads.get(path).cancelled = false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class FileFetchTask extends AsyncTask<Object, Void, File> {
        public PendingLoad pending;

        public FileFetchTask(PendingLoad pending) {
            this.pending = pending;
        }

        @Override
        public File doInBackground(Object... params) {
            return ThumbnailGenerator.fetchThumbnailFile(
                    context.getApplicationContext(), pending.file);
        }

        @Override
        public void onPostExecute(File file) {
            // Shows the file only if the load was not cancelled, the file is present and the pool
            // is running. fetchedFile is set first so that a later Glide failure can be matched
            // back by findFetchedLoad.
            if (!pending.cancelled && file.exists() && !executor.isShutdown()) {
                pending.fetchedFile = file;
                loadFile(file, pending.view);
            }
        }
    }
}
