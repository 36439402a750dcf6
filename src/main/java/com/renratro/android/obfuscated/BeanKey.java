package com.renratro.android.obfuscated;

/**
 * ClassRegistry2 keys of the sync engine's pluggable classes. They lie outside the resource id
 * range, so they cannot clash with the ids used as keys elsewhere.
 */
public final class BeanKey {
    public static final int SYNC_WORKER_IMPLEMENTATION = 1;
    public static final int SYNC_CALLBACK = 2;
}
