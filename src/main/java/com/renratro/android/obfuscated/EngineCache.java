/*
 * Keeps a synchronized ArrayMap from a triple of classes (data, resource, transcode) to an i
 * instance. A stored null is replaced by emptyEngine, so getEngine returning null means no entry,
 * while emptyEngine means a cached null. Lookups borrow one ClassTripleKey from reusableKey
 * instead of allocating and hand it back afterwards. putEngine always stores a fresh key.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.e;
import com.bumptech.glide.load.engine.i;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Caches {@link i}s by their data, resource and transcode classes and reuses a single lookup key between calls.
 * A {@code null} entry is stored as a shared empty {@link i}.
 */
public class EngineCache {
    /**
     * Built once from Object.class arguments; putEngine stores it in place of null and
     * isEmptyEngine checks for it with equals.
     */
    public static final i<?, ?, ?> emptyEngine =
            new i<>(Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(
                            new e<>(Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new IdentityTranscoder<>(), null)), null);
    public final ArrayMap<ClassTripleKey, i<?, ?, ?>> jobCache = new ArrayMap<>();
    /**
     * Holds at most one spare key. The getAndSet(null) in getKey keeps two threads from ever
     * rewriting the same instance; a thread that finds it empty simply allocates a new key.
     */
    public final AtomicReference<ClassTripleKey> reusableKey = new AtomicReference<>();

    @Nullable
    @SuppressWarnings("unchecked")
    public <Data, TResource, Transcode> i<Data, TResource, Transcode> getEngine(Class<Data> dataClass,
                                                                                Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        ClassTripleKey key = getKey(dataClass, resourceClass, transcodeClass);
        i<Data, TResource, Transcode> result;
        synchronized (jobCache) {
            result = (i<Data, TResource, Transcode>) jobCache.get(key);
        }

        // Returns the borrowed key for the next lookup. It is never put into jobCache, so
        // rewriting it later cannot alter a stored key.
        reusableKey.set(key);
        return result;
    }

    public final ClassTripleKey getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        ClassTripleKey key = reusableKey.getAndSet(null);
        if (key == null) {
            key = new ClassTripleKey();
        }

        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    public boolean isEmptyEngine(@Nullable i<?, ?, ?> engine) {
        return emptyEngine.equals(engine);
    }

    public void putEngine(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass,
                          @Nullable i<?, ?, ?> engine) {
        synchronized (jobCache) {
            // A fresh key is needed because the reused one is rewritten on the next getKey call.
            // Finding this entry later depends on ClassTripleKey equality holding across different
            // instances.
            jobCache.put(new ClassTripleKey(dataClass, resourceClass, transcodeClass), engine == null ? emptyEngine : engine);
        }
    }
}
