/*
 * Provides a DigestibleKey that adds no bytes to a MessageDigest, so it leaves any digest
 * unchanged; getInstance returns the shared INSTANCE field.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * A simple {@link DigestibleKey} implementation that contains no data.
 */
public final class EmptySignature implements DigestibleKey {
    public static final EmptySignature INSTANCE = new EmptySignature();

    @NonNull
    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
