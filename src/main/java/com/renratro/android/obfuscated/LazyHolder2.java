/*
 * Caches one BaseRunner per holder using double-checked locking on a volatile field. If create
 * returns null or throws, the lock is still released and the next call tries again.
 */
package com.renratro.android.obfuscated;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class LazyHolder2 extends LazyProvider {

    public final Lock lock = new ReentrantLock();

    public volatile BaseRunner cached;

    @Override
    public final BaseRunner getLazy() {
        if (cached == null) {
            lock.lock();
            try {
                if (cached == null) {
                    cached = create();
                }
            } finally {
                lock.unlock();
            }
        }

        return cached;
    }

    /**
     * Creates the value which will be cached for subsequent calls to {@code getLazy}.
     */
    public abstract BaseRunner create();
}
