package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fullstory.FS;
import com.renratro.android.obfuscated.PesdkUtils;

/**
 * A video the editor shows; its format is read from the file on request.
 */
public class VideoSource {
    @NonNull
    private final Uri uri;

    public VideoSource(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    /**
     * The length of that many frames at the frame rate (frames per second), in nanoseconds.
     */
    public static long framesDurationInNano(long frames, double frameRate) {
        return Math.round(frames * 1_000_000_000d / frameRate);
    }

    /**
     * Two sources are the same video when they name the same file.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return other instanceof VideoSource && uri.equals(((VideoSource) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    /**
     * @return the format of the video, null when the file can't be read
     */
    @Nullable
    @WorkerThread
    public FormatInfo fetchFormatInfo() {
        Context context = PesdkUtils.getContext();
        if (context == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String frameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            return new FormatInfo(frameRate == null ? 0 : Double.parseDouble(frameRate));
        } catch (RuntimeException e) {
            FS.log_e("IMGLY", "Can't read video format of " + uri + ": " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Format of a video.
     */
    public static class FormatInfo {
        private final double frameRate;

        public FormatInfo(double frameRate) {
            this.frameRate = frameRate;
        }

        /**
         * @return frames per second, 0 when the file does not say
         */
        public double getFrameRate() {
            return frameRate;
        }
    }
}
