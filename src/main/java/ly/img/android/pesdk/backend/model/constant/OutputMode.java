package ly.img.android.pesdk.backend.model.constant;

/**
 * What the editor delivers when the user saves.
 */
public enum OutputMode {
    /**
     * Always render and write the output file.
     */
    EXPORT_ALWAYS,
    /**
     * Write the output only when the photo was changed; otherwise the source is delivered as the
     * result.
     */
    EXPORT_IF_NECESSARY,
    /**
     * Write no file; the result carries only the settings list.
     */
    EXPORT_ONLY_SETTINGS_LIST
}
