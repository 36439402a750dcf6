package ly.img.android.pesdk.backend.frame;

/**
 * How the middle image of a frame side fills the side: stretched over it, or repeated (tiles of
 * the image's own proportions, as many as fit, evened out to fill the side).
 */
public enum FrameTileMode {
    Repeat,
    Stretch
}
