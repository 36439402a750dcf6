package com.renratro.android.obfuscated;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

/**
 * Caches hashCode; each overridden mutator resets the cache to 0 before changing the map.
 */
public final class HashCachedArrayMap<K, V> extends ArrayMap<K, V> {
    public int hashCache;

    @Override
    public void clear() {
        this.hashCache = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed, so a map whose hash really is 0 recomputes it on every call.
        if (this.hashCache == 0) {
            this.hashCache = super.hashCode();
        }
        return this.hashCache;
    }

    @Override
    public V put(K key, V value) {
        this.hashCache = 0;
        return super.put(key, value);
    }

    @Override
    public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
        this.hashCache = 0;
        super.putAll(map);
    }

    @Override
    public V removeAt(int i) {
        this.hashCache = 0;
        return super.removeAt(i);
    }

    @Override
    public V setValueAt(int i, V value) {
        this.hashCache = 0;
        return super.setValueAt(i, value);
    }
}
