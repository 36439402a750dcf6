package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * Runtime state of a video source. LoadState stores the duration when it reads a video's source
 * info; for a photo it stays 0. The trim slider moves the play position and starts and stops the
 * playback ("VideoState.VIDEO_START"/"VIDEO_STOP"); a seek is framed by "VideoState.SEEK_START"
 * and "VideoState.SEEK_STOP".
 */
public class VideoState extends ImglyState {

    /**
     * Duration of the loaded video in nanoseconds.
     */
    private volatile long duration = 0;
    /**
     * The play position in the composition, in nanoseconds.
     */
    private volatile long position = 0;
    private volatile boolean playing = false;
    /**
     * Whether a seek stopped the playback, which then goes on when the seek ends.
     */
    private boolean pausedBySeek = false;

    public long getDuration() {
        return duration;
    }

    public long R() {
        return duration;
    }

    /**
     * The current play position in nanoseconds (0 for a photo).
     */
    public long S() {
        return position;
    }

    public long X() {
        return position;
    }

    /**
     * Whether the video is playing: a photo never is.
     */
    public boolean V() {
        return playing;
    }

    public boolean c0() {
        return playing;
    }

    /**
     * Moves the play position to the time (nanoseconds, clamped to the video).
     */
    public void l0(long timeInNanoseconds) {
        position = Math.max(0, Math.min(timeInNanoseconds, duration));
    }

    /**
     * A seek starts; with pause set, a running playback stops until the seek ends. moveRange
     * tells whether the trim range rather than the play position is dragged; nothing here
     * depends on it.
     */
    public void n0(boolean pause, boolean moveRange) {
        pausedBySeek = pause && playing;
        if (pausedBySeek) {
            q0();
        }
        updateFeature("VideoState.SEEK_START");
    }

    /**
     * The seek ended; a playback it stopped goes on.
     */
    public void p0() {
        updateFeature("VideoState.SEEK_STOP");
        if (pausedBySeek) {
            pausedBySeek = false;
            o0();
        }
    }

    /**
     * Starts the playback.
     */
    public void o0() {
        if (!playing) {
            playing = true;
            updateFeature("VideoState.VIDEO_START");
        }
    }

    /**
     * Stops the playback.
     */
    public void q0() {
        if (playing) {
            playing = false;
            updateFeature("VideoState.VIDEO_STOP");
        }
    }

    void setDuration(long durationInNanoseconds) {
        this.duration = durationInNanoseconds;
    }
}
