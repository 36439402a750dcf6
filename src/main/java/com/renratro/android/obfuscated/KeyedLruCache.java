/*
 * Caches values in an LRU memory cache keyed by a model together with a width and height. Lookups
 * take a pooled CacheKey, query the cache and return the key to the pool straight away. Keys
 * stored by put stay in the cache until eviction, when the override returns them to the pool. Keys
 * compare by width, height and the model's equals.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.Queue;

public class KeyedLruCache<A, B> {
    public final LruMemoryCache<CacheKey<A>, B> cache;

    public KeyedLruCache() {
        // 250 is the default size passed to LruMemoryCache.
        this(250L);
    }

    public KeyedLruCache(long size) {
        cache = new LruMemoryCache<CacheKey<A>, B>(size) {
            @Override
            public void onItemEvicted(@NonNull CacheKey<A> key, @Nullable B oldValue) {
                // Keys stored by put belong to the cache until evicted, and only then go back to
                // the pool.
                key.recycle();
            }
        };
    }

    @Nullable
    public B get(A model, int width, int height) {
        CacheKey<A> key = CacheKey.obtain(model, width, height);
        B result = cache.get(key);
        // Returning the lookup key right after the query lets repeated gets reuse the same key
        // object.
        key.recycle();
        return result;
    }

    public void put(A model, int width, int height, B result) {
        CacheKey<A> key = CacheKey.obtain(model, width, height);
        // Not recycled here, because the cache now holds the key and a later obtain would
        // overwrite a stored key's fields.
        cache.put(key, result);
    }

    @VisibleForTesting
    public static final class CacheKey<A> {

        // Keys are pooled so lookups do not allocate
        public static final Queue<CacheKey<?>> pool = CollectionUtils2.createQueue(0);
        public int width;
        public int height;
        public A model;

        /**
         * Polls under the pool lock and allocates only when the pool is empty; init then
         * overwrites all three fields, so a reused key keeps nothing from its earlier use.
         */
        public static <A> CacheKey<A> obtain(A model, int width, int height) {
            CacheKey<A> result;
            synchronized (pool) {
                result = (CacheKey<A>) pool.poll();
            }
            if (result == null) {
                result = new CacheKey<>();
            }
            result.init(model, width, height);
            return result;
        }

        public final void init(A model, int width, int height) {
            this.model = model;
            this.width = width;
            this.height = height;
        }

        public void recycle() {
            synchronized (pool) {
                pool.offer(this);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CacheKey)) {
                return false;
            }
            CacheKey<A> other = (CacheKey<A>) o;
            // model must be non-null, since its equals and hashCode are called directly.
            return width == other.width
                    && height == other.height
                    && model.equals(other.model);
        }

        @Override
        public int hashCode() {
            // For height 2 and width 3, the result starts at 2, becomes 65, then 65 * 31 plus the
            // model's hash.
            int result = height;
            result = 31 * result + width;
            result = 31 * result + model.hashCode();
            return result;
        }
    }
}
