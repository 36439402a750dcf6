// Stand-in for the editor's video thumbnail decoder (a MediaCodec frame decoder, not shipped
// here): it asks the platform's MediaMetadataRetriever for the frame nearest the time, scaled to
// the size, on one worker thread, and hands it to the callback; a frame the platform can't
// decode is not delivered. TrimSlider (project code) drives it; only the members it uses are here.
package ly.img.android.pesdk.backend.decoder.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.PesdkUtils;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ly.img.android.pesdk.backend.decoder.VideoSource;

public class VideoThumbnailGenerator {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @NonNull
    public static VideoThumbnailGenerator acquire() {
        return new VideoThumbnailGenerator();
    }

    /**
     * Stops the worker; requests not yet decoded are dropped.
     */
    public void release() {
        worker.shutdownNow();
    }

    /**
     * Decodes the frame of the video at the time (in the video's own time), scaled to width x
     * height; closing the result cancels the request.
     */
    @Nullable
    public Closeable requestThumbnail(@NonNull VideoSource videoSource, long timeInNanoseconds, int width, int height,
                                      @Nullable Object payload, @NonNull Function1<FrameRequest, Unit> callback) {
        if (worker.isShutdown()) {
            return null;
        }
        Future<?> task = worker.submit(() -> {
            Bitmap frame = decode(videoSource, timeInNanoseconds, width, height);
            if (frame != null && !Thread.currentThread().isInterrupted()) {
                callback.invoke(new FrameRequest(videoSource, timeInNanoseconds, payload, frame));
            }
        });
        return () -> task.cancel(true);
    }

    @Nullable
    private static Bitmap decode(VideoSource videoSource, long timeInNanoseconds, int width, int height) {
        Context context = PesdkUtils.getContext();
        if (context == null || width <= 0 || height <= 0) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoSource.getUri());
            return retriever.getScaledFrameAtTime(TimeUnit.NANOSECONDS.toMicros(timeInNanoseconds),
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A decoded frame: the video, its time, the caller's payload and the bitmap.
     */
    public static class FrameRequest {
        @NonNull
        private final VideoSource videoSource;
        private final long timeInNanoseconds;
        @Nullable
        private final Object payload;
        @NonNull
        private final Bitmap result;

        FrameRequest(@NonNull VideoSource videoSource, long timeInNanoseconds, @Nullable Object payload, @NonNull Bitmap result) {
            this.videoSource = videoSource;
            this.timeInNanoseconds = timeInNanoseconds;
            this.payload = payload;
            this.result = result;
        }

        @NonNull
        public VideoSource getVideoSource() {
            return videoSource;
        }

        public long getTimeInNanoseconds() {
            return timeInNanoseconds;
        }

        @Nullable
        public Object getPayload() {
            return payload;
        }

        @NonNull
        public Bitmap getResult() {
            return result;
        }
    }
}
