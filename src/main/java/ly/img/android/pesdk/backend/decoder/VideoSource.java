package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fullstory.FS;
import com.renratro.android.obfuscated.PesdkUtils;

import java.io.IOException;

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
            return new FormatInfo(readFrameRate(context, uri));
        } catch (RuntimeException | IOException e) {
            FS.log_e("IMGLY", "Can't read video format of " + uri + ": " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static double readFrameRate(@NonNull Context context, @NonNull Uri uri) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, uri, null);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    try {
                        return format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    } catch (ClassCastException e) {
                        return format.getFloat(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
            return 0;
        } finally {
            extractor.release();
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
