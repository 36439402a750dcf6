/*
 * Builds an EngineKey by passing each argument straight to its constructor with no checks or
 * defaults, so the key holds exactly the caller's values.
 */
package com.renratro.android.obfuscated;

import java.util.Map;

public class EngineJobFactory {

    public EngineKey build(Object sourceKey, SignatureKey signature, int width, int height, Map<Class<?>,
            ResourceTransformation<?>> transformations, Class<?> resourceClass,
                                                Class<?> transcodedClass, EncodeOptions options) {
        return new EngineKey(sourceKey, signature, width, height, transformations, resourceClass, transcodedClass, options);
    }
}
