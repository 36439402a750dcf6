package ly.img.android.pesdk.ui.model.constants;

/**
 * What the slider of the frame option panel sets: nothing, the frame width (relative to the
 * image's shorter side) or the frame opacity. The id is that of the option that opens the mode;
 * min and max are the slider's range.
 */
public enum FrameOptionsSeekBarMode {
    NONE(-1, 0f, 1f),
    WIDTH(3, 0.01f, 0.3f),
    OPACITY(4, 0f, 1f);

    public final int id;
    public final float min;
    public final float max;

    FrameOptionsSeekBarMode(int id, float min, float max) {
        this.id = id;
        this.min = min;
        this.max = max;
    }
}
