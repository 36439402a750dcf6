package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * Runtime state of a video source. LoadState stores the duration when it reads a video's source
 * info; for a photo it stays 0.
 */
public class VideoState extends ImglyState {

    /**
     * Duration of the loaded video in nanoseconds.
     */
    private volatile long duration = 0;

    public long getDuration() {
        return duration;
    }

    void setDuration(long durationInNanoseconds) {
        this.duration = durationInNanoseconds;
    }
}
