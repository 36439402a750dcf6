package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * A {@link DigestibleKey} implementation that wraps an Object but relies on its
 * {@link Object#toString()} method to produce a unique signature.
 */
public final class ObjectKey implements DigestibleKey {
    /**
     * equals and hashCode use the object itself, but the digest uses its toString. Equal objects
     * must therefore give equal strings, and unequal ones distinct strings.
     */
    public final Object object;

    public ObjectKey(@NonNull Object object) {
        this.object = Preconditions2.checkNotNull(object);
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" +
                "object=" + object +
                '}';
    }

}
