package ly.img.android.pesdk.backend.model.constant;

/**
 * How a setting is saved into a history snapshot and put back on undo/redo (see
 * {@link ly.img.android.pesdk.backend.model.state.manager.Settings.SaveState}).
 */
public enum RevertStrategy {
    /**
     * Not part of the history; a revert leaves it as it is.
     */
    NONE,
    /**
     * The value itself is kept and set back; for immutable values (numbers, strings, enums).
     */
    PRIMITIVE,
    /**
     * The value implements {@link com.renratro.android.obfuscated.Revertible} and saves and restores
     * its own state.
     */
    REVERTIBLE_INTERFACE,
    /**
     * A list of settings (the layer list): each entry and its own state are saved, and a revert
     * rebuilds the list from them.
     */
    SETTINGS_LIST_REVERT,
    /**
     * A copy of the value is kept and a copy of that copy is set back, so later changes to the live
     * value do not reach the snapshot.
     */
    CLONE_REVERT
}
