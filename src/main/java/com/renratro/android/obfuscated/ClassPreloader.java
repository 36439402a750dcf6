/*
 * Forces static initialization of a fixed list of registrar classes in the listed order, so their
 * static initializers have run once preloadAll returns.
 */
package com.renratro.android.obfuscated;

public class ClassPreloader {

    /**
     * Forces initialization of the registrar classes.
     */
    public static void preloadAll() {

        forceLoad(TextToolRegistrar.class);
        forceLoad(FilterRegistrar.class);
        forceLoad(StickerRegistrar.class);
        forceLoad(TransitionRegistrar.class);
        forceLoad(ShapeRegistrar.class);
        forceLoad(SpriteDurationRegistration.class);

        forceLoad(TextStyleRegistrar.class);
        forceLoad(BrushPanelRegistrar.class);

        forceLoad(ToolRegistrar.class);
        forceLoad(EditorOperationRegistry.class);
        forceLoad(AudioRegistrar.class);
        forceLoad(MaskRegistrar.class);
        forceLoad(OverlayRegistrar.class);
        forceLoad(ColorRegistrar.class);
        forceLoad(FrameAssetRegistrar.class);
        forceLoad(EffectRegistrar.class);
        forceLoad(LutRegistrar.class);
        forceLoad(MediaRegistrar.class);
        forceLoad(SegmentRegistrar.class);

    }

    /**
     * A class literal alone does not initialize its class; Class.forName with initialize set to
     * true does, and has no further effect on an already initialized class.
     */
    public static <T> void forceLoad(Class<T> clazz) {
        try {
            Class.forName(clazz.getName(), true, clazz.getClassLoader());
        } catch (ClassNotFoundException ignore) {
        }
    }
}
