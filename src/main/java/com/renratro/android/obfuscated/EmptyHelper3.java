package com.renratro.android.obfuscated;

/**
 * Its only method returns at once and has no side effects.
 */
public final class EmptyHelper3 {

    /**
     * Does no actions.
     */
    public static void doNothing() {
        // deliberately no action
    }
}
