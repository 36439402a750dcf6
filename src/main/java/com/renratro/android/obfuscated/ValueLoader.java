package com.renratro.android.obfuscated;

/**
 * Loads a value from the given fetcher.
 */
public interface ValueLoader<V> {
    /**
     * Load the value using the given fetcher.
     */
    V load(DataFetcher2<V> fetcher);
}
