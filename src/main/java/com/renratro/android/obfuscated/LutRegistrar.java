package com.renratro.android.obfuscated;

/**
 * Puts the filters (the LUT and duotone filters of EditorOperationRegistry, after "no filter")
 * into the AssetConfig under FilterMode. Runs before FilterRegistrar, which lists them.
 */
public final class LutRegistrar {

    private LutRegistrar() {
    }

    public static void register(EditorBuilder builder) {
        EditorOperationRegistry.registerOperations(builder);
    }
}
