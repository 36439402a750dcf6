// Stand-in for the editor's audio decoder source (a MediaExtractor/MediaCodec reader, not shipped
// here): an audio file by Uri whose tags (title, artist, cover picture) and length it reads with
// the platform's MediaMetadataRetriever. AudioTrackAsset and ImageSource (project code) use it;
// only the members they use are here.
package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.PesdkUtils;

public class AudioSource implements Parcelable {
    public static final Parcelable.Creator<AudioSource> CREATOR = new Parcelable.Creator<AudioSource>() {
        @Override
        public AudioSource createFromParcel(Parcel in) {
            return new AudioSource(in.<Uri>readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public AudioSource[] newArray(int size) {
            return new AudioSource[size];
        }
    };

    @NonNull
    private final Uri uri;

    public AudioSource(@NonNull Uri uri) {
        this.uri = uri;
    }

    /**
     * The file's tags; fields the file lacks (or all, when it can't be read) are null.
     */
    @NonNull
    @WorkerThread
    public Metadata fetchMetadata() {
        MediaMetadataRetriever retriever = open();
        if (retriever == null) {
            return new Metadata(null, null, null);
        }
        try {
            return new Metadata(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.getEmbeddedPicture());
        } finally {
            close(retriever);
        }
    }

    /**
     * The file's length, null when it can't be read.
     */
    @Nullable
    @WorkerThread
    public FormatInfo fetchFormatInfo() {
        MediaMetadataRetriever retriever = open();
        if (retriever == null) {
            return null;
        }
        try {
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? null : new FormatInfo((int) (Long.parseLong(duration.trim()) / 1000));
        } catch (NumberFormatException e) {
            return null;
        } finally {
            close(retriever);
        }
    }

    @Nullable
    private MediaMetadataRetriever open() {
        Context context = PesdkUtils.getContext();
        if (context == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever;
        } catch (RuntimeException e) {
            close(retriever);
            return null;
        }
    }

    private static void close(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    /**
     * Tags of an audio file.
     */
    public static class Metadata {
        @Nullable
        private final String title;
        @Nullable
        private final String artist;
        @Nullable
        private final byte[] cover;

        Metadata(@Nullable String title, @Nullable String artist, @Nullable byte[] cover) {
            this.title = title;
            this.artist = artist;
            this.cover = cover;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getArtist() {
            return artist;
        }

        /**
         * The encoded cover picture, null when the file has none.
         */
        @Nullable
        public byte[] getCover() {
            return cover;
        }
    }

    /**
     * Format of an audio file.
     */
    public static class FormatInfo {
        private final int durationInSeconds;

        FormatInfo(int durationInSeconds) {
            this.durationInSeconds = durationInSeconds;
        }

        public int getDurationInSeconds() {
            return durationInSeconds;
        }
    }
}
