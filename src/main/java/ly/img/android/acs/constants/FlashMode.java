package ly.img.android.acs.constants;

/**
 * The camera's flash setting: the flash button cycles OFF → ON → AUTO.
 */
public enum FlashMode {
    OFF,
    ON,
    AUTO
}
