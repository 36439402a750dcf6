package ly.img.android.pesdk.backend.model.state;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ImageSize;
import androidx.annotation.WorkerThread;
import androidx.exifinterface.media.ExifInterface;

import com.fullstory.FS;
import com.renratro.android.obfuscated.PesdkUtils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.decoder.VideoSource;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * What the editor knows about its source: whether it is a photo, a video or unreadable, and its
 * upright size. The info is read on the worker once the editor is ready (see Z), then
 * "LoadState.SOURCE_INFO" is fired, or "LoadState.SOURCE_IS_BROKEN" when the source can't be
 * read.
 */
public class LoadState extends ImglyState {

    /**
     * Kind of the source, UNKNOWN until its info has been read.
     */
    public enum SourceType {
        UNKNOWN,
        IMAGE,
        VIDEO,
        BROKEN
    }

    private volatile SourceType sourceType = SourceType.UNKNOWN;
    /**
     * Upright size of the source in pixels, EXIF orientation applied.
     */
    private volatile int sourceWidth = 0;
    private volatile int sourceHeight = 0;
    /**
     * The source whose info was read last, so a repeated call for the same source reads nothing.
     */
    @Nullable
    private Uri loadedSource = null;

    public SourceType getSourceType() {
        return sourceType;
    }

    public SourceType T() {
        return sourceType;
    }

    /**
     * True for a source the editor can't edit: an unreadable one, or a video when the product is
     * not the video editor.
     */
    public boolean isUnsupportedSource() {
        SourceType type = sourceType;
        return type == SourceType.BROKEN || (type == SourceType.VIDEO && g() != IMGLYProduct.VESDK);
    }

    /**
     * @return true once the source info has been read, whatever it found
     */
    public boolean isSourceInfoRead() {
        return sourceType != SourceType.UNKNOWN;
    }

    /**
     * @return the upright size of the source, ZERO-sized until its info has been read
     */
    @NonNull
    public ImageSize getSourceSize() {
        return new ImageSize(sourceWidth, sourceHeight);
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    /**
     * Reads the source info, once the editor is ready. Called on "EditorShowState.IS_READY" and on
     * "LoadSettings.SOURCE"; a source set before the editor is ready waits for IS_READY.
     */
    public void loadSourceInfo(EditorShowState showState) {
        if (!showState.isReady()) {
            return;
        }
        final ProgressState progressState = getStateModel(ProgressState.class);
        progressState.startLoading();
        // The task reads the source when it runs, so a task dropped for sharing the lock with a
        // queued one loses nothing.
        ThreadUtils.getWorker().addTask(new ThreadUtils.SequencedTask("LoadState.readSourceInfo" + System.identityHashCode(this)) {
            @Override
            public void run() {
                try {
                    readSourceInfo(getStateModel(LoadSettings.class).getSource());
                } finally {
                    progressState.finishLoading();
                }
            }
        });
    }

    @WorkerThread
    private void readSourceInfo(@Nullable Uri source) {
        synchronized (this) {
            if (source != null && source.equals(loadedSource) && sourceType != SourceType.UNKNOWN) {
                return;
            }
            loadedSource = source;
        }

        Context context = PesdkUtils.getContext();
        SourceType type = SourceType.BROKEN;
        int width = 0;
        int height = 0;
        if (source != null && context != null) {
            ContentResolver resolver = context.getContentResolver();
            try {
                String mimeType = resolver.getType(source);
                if (mimeType == null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(source.toString()).toLowerCase());
                }
                if (mimeType != null && mimeType.startsWith("video/")) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(context, source);
                        width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        if (parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) % 180 != 0) {
                            int swap = width;
                            width = height;
                            height = swap;
                        }
                        long durationMs = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        getStateModel(VideoState.class).setDuration(TimeUnit.MILLISECONDS.toNanos(durationMs));
                        type = SourceType.VIDEO;
                    } finally {
                        retriever.release();
                    }
                } else {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    try (InputStream in = resolver.openInputStream(source)) {
                        BitmapFactory.decodeStream(in, null, bounds);
                    }
                    if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                        int orientation;
                        try (InputStream in = resolver.openInputStream(source)) {
                            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        }
                        // Orientations from TRANSPOSE on store the image sideways.
                        boolean swapsSides = orientation >= ExifInterface.ORIENTATION_TRANSPOSE;
                        width = swapsSides ? bounds.outHeight : bounds.outWidth;
                        height = swapsSides ? bounds.outWidth : bounds.outHeight;
                        type = SourceType.IMAGE;
                    }
                }
            } catch (Exception e) {
                // Missing file, revoked permission, unreadable data: all leave the source broken.
                FS.log_e("IMGLY", "Can't read source " + source + ": " + e);
            }
        }
        if (type == SourceType.VIDEO && (width <= 0 || height <= 0)) {
            type = SourceType.BROKEN;
        }

        sourceWidth = width;
        sourceHeight = height;
        sourceType = type;
        updateFeature(type == SourceType.BROKEN ? "LoadState.SOURCE_IS_BROKEN" : "LoadState.SOURCE_INFO");
    }

    private static int parseInt(@Nullable String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The source as a video, null when it is not one (or its info has not been read yet).
     */
    @Nullable
    public VideoSource getVideoSource() {
        Uri source = loadedSource;
        return sourceType == SourceType.VIDEO && source != null ? new VideoSource(source) : null;
    }

    /**
     * Called by the renderer when it has drawn the source for the first time.
     */
    public void onSourcePreviewLoaded() {
        updateFeature("LoadState.SOURCE_PREVIEW_LOADED");
    }
}
