package ly.img.android;

import com.renratro.android.obfuscated.PesdkRuntime;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The editor products: the photo editor (PESDK) and the video editor (VESDK), each with the
 * features it brings. VESDK has every photo feature plus trim, composition and audio.
 */
public enum IMGLYProduct {
    PESDK(EnumSet.of(Feature.TRANSFORM, Feature.FILTER, Feature.ADJUSTMENTS, Feature.FOCUS,
            Feature.STICKER, Feature.TEXT, Feature.TEXT_DESIGN, Feature.OVERLAY, Feature.FRAME,
            Feature.BRUSH)),
    VESDK(EnumSet.of(Feature.TRANSFORM, Feature.FILTER, Feature.ADJUSTMENTS, Feature.FOCUS,
            Feature.STICKER, Feature.TEXT, Feature.TEXT_DESIGN, Feature.OVERLAY, Feature.FRAME,
            Feature.BRUSH, Feature.TRIM, Feature.COMPOSITION, Feature.AUDIO));

    private final Set<Feature> features;

    IMGLYProduct(EnumSet<Feature> features) {
        this.features = Collections.unmodifiableSet(features);
    }

    /**
     * Whether the product brings the feature; the runtime may still have it switched off.
     */
    public boolean hasFeature(Feature feature) {
        return features.contains(feature);
    }

    public Set<Feature> getFeatures() {
        return features;
    }

    /**
     * The output is watermarked while the editor runtime is not enabled (no licence).
     */
    public boolean hasWatermark() {
        return !PesdkRuntime.isEnabled(f.PESDK);
    }
}
