/*
 * Turns bytes into one-line Base64 SHA-256 text: the 32 digest bytes become 44 characters.
 */
package com.renratro.android.obfuscated;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    /**
     * SHA-256 of the bytes as Base64 text (may contain "/").
     */
    public static String hash(byte[] bytes) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
