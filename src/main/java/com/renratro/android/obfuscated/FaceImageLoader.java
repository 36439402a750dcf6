/*
 * Loads a face image into an ImageView with Glide, using a local copy of the media file when one
 * exists and otherwise downloading it in the background. load checks the media path first and then
 * the download temp file. Only when neither holds data does it register a FaceEntry, keyed by
 * people and file id, and start a FileLoadTask on a four-thread pool. When the task finishes,
 * onPostExecute passes the verified download to loadFullImage, or passes the thumbnail fallback to
 * loadThumbnail, unless the entry was cancelled or the pool was shut down. Every request builds
 * its transformation chain from the shared scaleType, rotate flag and thumbnail size.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.Face;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceImageLoader {

    public static Logger LOG = LoggerFactory.getLogger(FaceImageLoader.class);
    public final Context context;
    public final RequestManager imageLoader;
    /**
     * Holds pending background loads keyed by buildKey. prepareEntry adds and replaces entries,
     * and cancelLoad removes them; a finished task leaves its entry in place.
     */
    public final Map<String, FaceEntry> faceEntries;
    /**
     * Runs FileLoadTask instances. After shutdown, onPostExecute stops starting Glide requests.
     */
    public final ExecutorService executor;
    /**
     * Both sizes start at Integer.MIN_VALUE, which is Glide's Target.SIZE_ORIGINAL, so until
     * setThumbnailSize is called the override asks for the original size.
     */
    public int thumbnailWidth;
    public int thumbnailHeight;
    /**
     * Only decides, inside buildTransformations, whether a CircleCrop is appended.
     */
    public final boolean rotate;
    /**
     * Read each time a request is built, so setScaleType affects only requests built after the
     * change.
     */
    public ImageView.ScaleType scaleType;
    /**
     * Used only by loadFullImage; loadThumbnail builds its own drawable cross-fade.
     */
    public final BitmapTransitionOptions transitionOptions;

    public FaceImageLoader(@NonNull Context context) {
        this(context, false);
    }

    public FaceImageLoader(@NonNull Context context, boolean rotate) {
        // At most four tasks run at once, and any further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(4);
        scaleType = ImageView.ScaleType.CENTER_INSIDE;
        this.context = context;
        this.imageLoader = Glide.with(context);
        this.faceEntries = new HashMap<>();
        this.thumbnailWidth = Integer.MIN_VALUE;
        this.thumbnailHeight = Integer.MIN_VALUE;
        this.rotate = rotate;
        this.transitionOptions = new BitmapTransitionOptions().crossFade();
    }

    /**
     * Swaps in a fresh entry for this people/file pair. The old entry is flagged cancelled and
     * loses its view so that its task's onPostExecute skips it. Unlike cancelLoad, this does not
     * pass the old task to TaskUtils.cancel, so that task keeps running and its result is dropped.
     */
    public final void prepareEntry(Face face) {
        String key = buildKey(face);
        FaceEntry previousEntry = faceEntries.remove(key);
        if (previousEntry != null) {
            previousEntry.cancelledFlag = true;
            previousEntry.view = null;
        }
        FaceEntry entry = new FaceEntry();
        entry.mediaFile = face.mediaFile;
        entry.face = face;
        faceEntries.put(key, entry);
    }

    /**
     * Removes and flags the entry so a finished task will not touch the view, then passes the task
     * to TaskUtils.cancel. A face with no pending entry is ignored.
     */
    public void cancelLoad(Face face) {
        FaceEntry faceEntry = faceEntries.remove(buildKey(face));
        if (faceEntry != null) {
            faceEntry.cancelledFlag = true;
            TaskUtils.cancel(faceEntry.task);
        }
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones; onPostExecute checks
     * isShutdown, so nothing is loaded into a view afterward.
     */
    public void shutdown() {
        executor.shutdownNow();
    }

    /**
     * A zero-length file counts as absent and yields null, the same as a missing file.
     */
    public final File getExistingFile(MediaFile mediaFile) {
        File file = new File(mediaFile.path);
        return file.exists() && file.length() > 0L ? file : null;
    }

    /**
     * For example, people id 7 and file id 42 give "7_42", so each person/file pair has at most
     * one pending entry.
     */
    public final String buildKey(Face face) {
        return face.peopleId + "_" + face.fileId;
    }

    /**
     * MultiTransformation applies the list in order. The bitmap is first replaced by a fresh
     * decode of the file, then cropped to the face, then circle-cropped, then scaled.
     */
    public final MultiTransformation<Bitmap> buildTransformations(File file, Face face, boolean rotate) {
        List transforms = new ArrayList<>();
        // Built with rotateFlag false, so AppUtils.loadRotatedBitmap receives 0 by 0 rather than
        // the target size.
        transforms.add(new RotateTransform(file, false));
        if (face != null) {
            transforms.add(new FaceCropTransform(face));
        }
        if (rotate) {
            transforms.add(new CircleCrop());
        }

        // Only CENTER_INSIDE, CENTER_CROP and FIT_CENTER add a transform. Any other scale type
        // leaves the bitmap at whatever size the earlier steps produced.
        switch (scaleType) {
            case CENTER_INSIDE:
                transforms.add(new CenterInside());
                break;
            case CENTER_CROP:
                transforms.add(new CenterCrop());
                break;
            case FIT_CENTER:
                transforms.add(new FitCenter());
                break;
            default:
                break;
        }
        return new MultiTransformation<>(transforms);
    }

    /**
     * Both local cases load at once with the face crop; only when neither copy has data does the
     * code fall back to a background download.
     */
    public void load(@NonNull Face face, ImageView view) {
        File file = getExistingFile(face.mediaFile);
        if (file != null) {
            loadFullImage(file, face, view);
        } else {
            // The result is dereferenced without a check, so getTempFile must return a File even
            // when nothing has been downloaded yet.
            file = MediaDownloader.DownloadHelper.getTempFile(context, face.mediaFile);
            if (file.exists() && file.length() > 0L) {
                loadFullImage(file, face, view);
            } else {
                // Replaces any earlier entry for this face, so a repeated load for the same face
                // causes the previous task's result to be ignored.
                prepareEntry(face);
                if (faceEntries.containsKey(buildKey(face))) {
                    FaceEntry entry = faceEntries.get(buildKey(face));
                    entry.view = view;
                    entry.face = face;
                    // Each call creates a new task, because an AsyncTask instance can be executed
                    // only once.
                    entry.task = new FileLoadTask(entry);
                    entry.task.executeOnExecutor(executor);
                }
            }
        }
    }

    /**
     * Loads a bitmap at thumbnailWidth by thumbnailHeight, and DiskCacheStrategy.RESOURCE caches
     * the transformed result on disk.
     */
    public final void loadFullImage(File file, Face face, ImageView view) {
        RequestOptions thumbnailOptions = new RequestOptions()
            .override(thumbnailWidth, thumbnailHeight)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        MultiTransformation<Bitmap> transformations = buildTransformations(file, face, rotate);
        imageLoader.asBitmap().load(file).listener(new RequestListener<Bitmap>() {
            // If a pending entry for this face has not yet been marked loaded, the face is tried
            // again through load, which may again pick a local file or start a new download, and
            // then the entry is marked loaded. Returning true tells Glide the failure has been
            // handled.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                LOG.t("Loading Full Image failed, details: " + e);
                FaceEntry presentEntry = faceEntries.get(buildKey(face));
                if (presentEntry != null && !presentEntry.loaded) {
                    load(presentEntry.face, presentEntry.view);
                    presentEntry.loaded = true;
                }
                return true;
            }

            // Returning false lets Glide set the bitmap on the ImageView as usual.
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        })
        .placeholder(R.color.transparent)
        .transition(transitionOptions)
        .transform(transformations)
        .apply(thumbnailOptions)
        .into(view);
    }

    /**
     * Loads the thumbnail fallback as a Drawable. Because buildTransformations gets a null face
     * here, there is no face crop, only rotation, the optional circle and scaling.
     */
    public final void loadThumbnail(File file, String key, ImageView view) {
        RequestOptions optionsSmallSize = new RequestOptions()
            .override(thumbnailWidth, thumbnailHeight)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        imageLoader.load(file).listener(new RequestListener<Drawable>() {
            // Unlike the full-image path, the retry calls loadThumbnail directly with the same
            // file and key, not through load.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                LOG.t("Loading Thumbnail Image failed, details: " + e);
                FaceEntry presentEntry = faceEntries.get(key);
                if (presentEntry != null && !presentEntry.loaded) {
                    loadThumbnail(file, key, presentEntry.view);
                    presentEntry.loaded = true;
                }
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        })
        .transition(new DrawableTransitionOptions().crossFade())
        .placeholder(R.color.transparent)
        .transform(buildTransformations(file, null, rotate))
        .apply(optionsSmallSize)
        .into(view);
    }

    /**
     * Requests that have already started keep the transformations they were built with.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * These values become the Glide override dimensions for every request built later on either
     * path.
     */
    public void setThumbnailSize(int thumbnailWidth, int thumbnailHeight) {
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
    }

    /**
     * Per-load state shared by load, the failure listeners and FileLoadTask. Either cancelledFlag
     * or a null view stops onPostExecute, and loaded gates the failure retry.
     */
    public class FaceEntry {
        public FileLoadTask task;
        public Face face;
        public MediaFile mediaFile;
        public boolean cancelledFlag;
        public ImageView view;
        public boolean loaded;
    }

    /**
     * Crops the bitmap to the face region that FaceRegionMapper computes and scales the crop to
     * the requested output size.
     */
    public static class FaceCropTransform extends BitmapTransformation {
        public final Face face;

        public FaceCropTransform(Face face) {
            this.face = face;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(("com.bumptech.glide.transformations.FaceBitmapTransform" + face.fileId + face.peopleId).getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Returns the input unchanged when the face has no bounds, when mapping or cropping
         * throws, or when createBitmap returns null.
         */
        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            float[] bounds = face.getFaceBounds();
            if (bounds == null) {
                return toTransform;
            }
            try {
                RectF rect = FaceRegionMapper.mapFaceRegion(bounds, toTransform.getWidth(), toTransform.getHeight(), outWidth, outHeight);
                // Edges are truncated to int before subtracting; for example, left 10.7 and right
                // 110.2 give a width of 110 - 10 = 100.
                int width = (int) rect.right - (int) rect.left;
                int height = (int) rect.bottom - (int) rect.top;
                Matrix matrix = new Matrix();
                // Scaling is added only when the crop size differs from the target. For example, a
                // 100 by 50 crop for a 200 by 200 output scales by 2.0 and 4.0, so the aspect
                // ratio is not preserved.
                if (width != outWidth || height != outHeight) {
                    matrix.setScale((float) outWidth / width, (float) outHeight / height);
                }
                Bitmap bitmap = Bitmap.createBitmap(toTransform, (int) rect.left, (int) rect.top, width, height, matrix, true);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                // ignore, keep the original bitmap
            }
            return toTransform;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Equal only when the faces are equal; a transform with a null face never counts as
            // equal, not even to itself.
            return obj instanceof FaceCropTransform && face != null && face.equals(((FaceCropTransform) obj).face);
        }

        @Override
        public int hashCode() {
            return face.hashCode() + 598219390;
        }
    }

    /**
     * Ignores the incoming bitmap and decodes the file at filePath again through
     * AppUtils.loadRotatedBitmap. It falls back to the original bitmap when there is no path, when
     * the call throws, or when it returns null.
     */
    public static class RotateTransform extends BitmapTransformation {
        private static final String ID = "com.bumptech.glide.transformations.RotatedBitmapTransform";
        public final boolean rotateFlag;
        public final String filePath;

        public RotateTransform(File file, boolean rotateFlag) {
            this.rotateFlag = rotateFlag;
            // A null file produces a null path, which turns transform into a pass-through.
            filePath = file == null ? null : file.getAbsolutePath();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Only the path goes into the cache key; rotateFlag does not.
            messageDigest.update(
                (ID + filePath).getBytes(StandardCharsets.UTF_8)
            );
        }

        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            if (filePath == null) {
                return toTransform;
            }
            try {
                Bitmap bitmap = AppUtils.loadRotatedBitmap(filePath, rotateFlag ? outWidth : 0, rotateFlag ? outHeight : 0);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                // ignore, keep the original bitmap
            }
            return toTransform;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Two transforms match when their paths are equal, whatever their rotateFlag; a
            // transform with a null path matches nothing.
            return obj instanceof RotateTransform && ((RotateTransform) obj).filePath != null && ((RotateTransform) obj).filePath.equals(filePath);
        }

        @Override
        public int hashCode() {
            return filePath.hashCode() - 143770378;
        }
    }

    /**
     * Background half of load: makes sure a thumbnail exists, downloads the media, checks it
     * against the fingerprint, and returns the chosen file to onPostExecute on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class FileLoadTask extends AsyncTask<Object, Void, File> implements MediaDownloader.DownloadHelper.CancelSignal {
        /**
         * Written in doInBackground and read in onPostExecute to choose the thumbnail path instead
         * of the full image.
         */
        public boolean fallbackUsed;
        public FaceEntry entry;

        public FileLoadTask(FaceEntry entry) {
            this.entry = entry;
        }

        @Override
        public boolean isAborted() {
            return false;
        }

        public boolean shouldContinue() {
            return true;
        }

        @Override
        public File doInBackground(Object... params) {
            // The thumbnail is resolved and fetched before the download, so a fallback is ready if
            // both attempts fail. If the fetch throws, no download is attempted at all.
            File thumbnailFile = ThumbnailGenerator.getThumbnailFile(context, entry.mediaFile);
            try {
                if (!thumbnailFile.exists()) {
                    thumbnailFile = ThumbnailGenerator.fetchThumbnailFile(context, entry.mediaFile);
                }
                // Download the media and verify it against its fingerprint, retrying once.
                File tempFile = MediaDownloader.DownloadHelper.downloadMedia(context, entry.mediaFile, this, false);
                // The full image is used only when hashFile of the download matches the media's
                // fileFingerPrint.
                if (FileDigestUtils.hashFile(tempFile.getAbsoluteFile()).equals(entry.mediaFile.fileFingerPrint)) {
                    return tempFile;
                }
                // A mismatched download is deleted before the second attempt. After a second
                // mismatch the file is deleted as well and the thumbnail is used.
                MediaDownloader.DownloadHelper.deleteTempFile(context, entry.mediaFile);
                tempFile = MediaDownloader.DownloadHelper.downloadMedia(context, entry.mediaFile, this, false);
                if (FileDigestUtils.hashFile(tempFile.getAbsoluteFile()).equals(entry.mediaFile.fileFingerPrint)) {
                    return tempFile;
                }
                MediaDownloader.DownloadHelper.deleteTempFile(context, entry.mediaFile);
            } catch (Exception e) {
                // Any exception, including one from the thumbnail fetch, deletes the temp file and
                // falls through to the thumbnail.
                LOG.t("Exception: " + e);
                MediaDownloader.DownloadHelper.deleteTempFile(context, entry.mediaFile);
            }
            fallbackUsed = true;
            // Returns null when no thumbnail exists, and onPostExecute still passes that null to
            // loadThumbnail.
            return thumbnailFile.exists() ? thumbnailFile : null;
        }

        @Override
        public void onPostExecute(File file) {
            // Skips the result when the entry was cancelled, when it was replaced (prepareEntry
            // clears its view), or when the pool was shut down.
            if (!entry.cancelledFlag && entry.view != null && !executor.isShutdown()) {
                if (fallbackUsed) {
                    loadThumbnail(file, buildKey(entry.face), entry.view);
                } else {
                    loadFullImage(file, entry.face, entry.view);
                }
            }
        }
    }
}
