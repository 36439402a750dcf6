/*
 * Immutable pair of an encryption key and a byte payload; the array is kept as passed, not copied,
 * so its contents can still change.
 */
package com.renratro.android.obfuscated;

public class KeyedPayload {

    public final EncryptionKey key;
    public final byte[] payload;

    public KeyedPayload(EncryptionKey encryptionKey, byte[] bArr) {
        this.key = encryptionKey;
        this.payload = bArr;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public EncryptionKey getKey() {
        return this.key;
    }
}
