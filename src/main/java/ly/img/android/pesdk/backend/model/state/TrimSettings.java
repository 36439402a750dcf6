package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;

/**
 * Trim configuration of a video: the allowed length of the result and when the trim tool opens by
 * itself. All durations are in nanoseconds, as VideoState's.
 */
public class TrimSettings extends ImglySettings {

    /**
     * Rebuilds the settings through the Parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<TrimSettings> CREATOR = new Parcelable.Creator<TrimSettings>() {
        @Override
        public TrimSettings createFromParcel(Parcel source) {
            return new TrimSettings(source);
        }

        @Override
        public TrimSettings[] newArray(int size) {
            return new TrimSettings[size];
        }
    };

    /**
     * When the editor opens the trim tool by itself.
     */
    public enum ForceTrim {
        /**
         * Never; the user opens it.
         */
        NEVER,
        /**
         * Only when the video is longer than the maximum duration.
         */
        IF_NEEDED,
        /**
         * Always, as the first tool.
         */
        ALWAYS
    }

    private ForceTrim forceTrimMode = ForceTrim.IF_NEEDED;
    /**
     * Shortest allowed result; 0 allows any length.
     */
    private long minimumDuration = 0;
    /**
     * Longest allowed result; Long.MAX_VALUE sets no limit.
     */
    private long maximumDuration = Long.MAX_VALUE;
    /**
     * Where the result starts in the video.
     */
    private long startTime = 0;
    /**
     * Where the result ends in the video; -1 while none is set (the video's end).
     */
    private long endTime = -1;

    public TrimSettings() {
    }

    public TrimSettings(Parcel parcel) {
        super(parcel);
        forceTrimMode = ForceTrim.values()[parcel.readInt()];
        minimumDuration = parcel.readLong();
        maximumDuration = parcel.readLong();
        startTime = parcel.readLong();
        endTime = parcel.readLong();
    }

    @Override
    public boolean S() {
        return false;
    }

    public ForceTrim getForceTrimMode() {
        return forceTrimMode;
    }

    public long getMinimumDuration() {
        return minimumDuration;
    }

    public long getMaximumDuration() {
        return maximumDuration;
    }

    public long o0() {
        return minimumDuration;
    }

    public long m0() {
        return maximumDuration;
    }

    public long q0() {
        return startTime;
    }

    /**
     * The end, -1 while none is set.
     */
    public long j0() {
        return endTime;
    }

    public void z0(long startTimeInNanoseconds) {
        startTime = startTimeInNanoseconds;
    }

    public void v0(long endTimeInNanoseconds) {
        endTime = endTimeInNanoseconds;
    }

    /**
     * Sets start and length at once.
     */
    public void y0(long start, long duration, TimeUnit unit) {
        startTime = unit.toNanos(start);
        endTime = startTime + unit.toNanos(duration);
    }

    /**
     * Length of the result after trimming, from the start to the end (the video's end while none
     * is set).
     */
    public long getCurrentDuration() {
        return (endTime < 0 ? getStateModel(VideoState.class).getDuration() : endTime) - startTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(forceTrimMode.ordinal());
        dest.writeLong(minimumDuration);
        dest.writeLong(maximumDuration);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }
}
