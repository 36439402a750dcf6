package ly.img.android;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The editor runtimes that can be enabled in {@link com.renratro.android.obfuscated.PesdkRuntime}.
 * This app has one, PESDK, which covers every {@link Feature}; the product in use then narrows the
 * set ({@link IMGLYProduct}).
 */
public enum f {
    PESDK(EnumSet.allOf(Feature.class));

    private final Set<Feature> features;

    f(EnumSet<Feature> features) {
        this.features = Collections.unmodifiableSet(features);
    }

    public boolean covers(Feature feature) {
        return features.contains(feature);
    }
}
