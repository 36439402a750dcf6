package ly.img.android.pesdk.backend.model.constant;

/**
 * How an overlay image is blended onto the photo. The order is part of parcels (BlendModeConfig
 * writes the ordinal), so new modes go at the end.
 */
public enum BlendMode {
    NORMAL,
    MULTIPLY,
    OVERLAY,
    SCREEN,
    LIGHTEN,
    SOFT_LIGHT,
    HARD_LIGHT,
    DARKEN,
    COLOR_BURN
}
