package ly.img.android.pesdk.backend.frame;

/**
 * Which sides of a frame made of parts run along the whole edge. HorizontalInside: the left and
 * right groups run the full height and the top and bottom groups fit between them;
 * VerticalInside: the top and bottom groups run the full width and the left and right groups fit
 * between them.
 */
public enum FrameLayoutMode {
    HorizontalInside,
    VerticalInside
}
