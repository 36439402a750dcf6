/*
 * Holds a byte array and an optional charset, and turns the bytes into text when asked; toString
 * decodes with the stored charset.
 */
package com.renratro.android.obfuscated;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class ByteText {

    public final byte[] bytes;
    public final Charset charset;

    public ByteText(final byte[] bytes, final Charset charset) {
        this.bytes = bytes;
        this.charset = charset;
    }


    /**
     * Returns the stored array itself, not a copy, so a caller's changes show up in later decodes.
     */
    public byte[] getBytes() {
        return this.bytes;
    }


    /**
     * Decodes using the charset's name; if that is null or its name is rejected as unsupported, it
     * falls back to the platform default charset.
     */
    public String decode(final Charset customCharset) {
        if (customCharset != null) {
            try {
                return new String(bytes,
                        customCharset.name());
            } catch (final UnsupportedEncodingException ignore) {
                // ignore
            }
        }
        return new String(bytes);
    }

    @Override
    public String toString() {
        return decode(this.charset);
    }

}
