package ly.img.android.acs.constants;

/**
 * Which camera the preview and the shot use.
 */
public enum CameraFacing {
    BACK,
    FRONT
}
