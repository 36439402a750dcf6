package ly.img.android;

/**
 * The editor's features. A product ({@link IMGLYProduct}) brings a set of them, and a feature is
 * usable only while the editor runtime is enabled for it ({@link com.renratro.android.obfuscated.PesdkRuntime}).
 */
public enum Feature {
    ADJUSTMENTS,
    AUDIO,
    BRUSH,
    COMPOSITION,
    FILTER,
    FOCUS,
    FRAME,
    OVERLAY,
    STICKER,
    TEXT,
    TEXT_DESIGN,
    TRANSFORM,
    TRIM
}
