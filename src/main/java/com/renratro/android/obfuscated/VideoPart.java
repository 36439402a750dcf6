package com.renratro.android.obfuscated;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.VideoSource;

/**
 * One clip of a video composition: the part of a video (start to end, in the video's own time)
 * and where it starts in the composition. All times are in nanoseconds.
 */
public class VideoPart implements Parcelable {
    public static final Parcelable.Creator<VideoPart> CREATOR = new Parcelable.Creator<VideoPart>() {
        @Override
        public VideoPart createFromParcel(Parcel in) {
            return new VideoPart(in);
        }

        @Override
        public VideoPart[] newArray(int size) {
            return new VideoPart[size];
        }
    };

    @NonNull
    private final Uri uri;
    @NonNull
    private final VideoSource videoSource;
    private long videoDurationInNanoseconds;
    private long startTimeInNanoseconds;
    private long endTimeInNanoseconds;
    private long compositionStartInNanoseconds;

    /**
     * The whole video; its length is set once it has been read.
     */
    public VideoPart(@NonNull Uri uri) {
        this.uri = uri;
        this.videoSource = new VideoSource(uri);
    }

    protected VideoPart(Parcel in) {
        this(in.<Uri>readParcelable(Uri.class.getClassLoader()));
        videoDurationInNanoseconds = in.readLong();
        startTimeInNanoseconds = in.readLong();
        endTimeInNanoseconds = in.readLong();
        compositionStartInNanoseconds = in.readLong();
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    @NonNull
    public VideoSource getVideoSource() {
        return videoSource;
    }

    public long getVideoDurationInNanoseconds() {
        return videoDurationInNanoseconds;
    }

    /**
     * The video's length; the part is then the whole video.
     */
    public void setVideoDurationInNanoseconds(long duration) {
        videoDurationInNanoseconds = duration;
        startTimeInNanoseconds = 0;
        endTimeInNanoseconds = duration;
    }

    public long getStartTimeInNanoseconds() {
        return startTimeInNanoseconds;
    }

    public void setStartTimeInNanoseconds(long startTime) {
        startTimeInNanoseconds = startTime;
    }

    public long getEndTimeInNanoseconds() {
        return endTimeInNanoseconds;
    }

    public void setEndTimeInNanoseconds(long endTime) {
        endTimeInNanoseconds = endTime;
    }

    public long getCompositionStartInNanoseconds() {
        return compositionStartInNanoseconds;
    }

    public void setCompositionStartInNanoseconds(long compositionStart) {
        compositionStartInNanoseconds = compositionStart;
    }

    public long getCompositionEndInNanoseconds() {
        return compositionStartInNanoseconds + endTimeInNanoseconds - startTimeInNanoseconds;
    }

    /**
     * A time of the composition as a time of this video.
     */
    public long toSourceTime(long compositionTime) {
        return compositionTime - compositionStartInNanoseconds + startTimeInNanoseconds;
    }

    /**
     * A time of this video as a time of the composition.
     */
    public long toCompositionTime(long sourceTime) {
        return sourceTime - startTimeInNanoseconds + compositionStartInNanoseconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeLong(videoDurationInNanoseconds);
        dest.writeLong(startTimeInNanoseconds);
        dest.writeLong(endTimeInNanoseconds);
        dest.writeLong(compositionStartInNanoseconds);
    }
}
