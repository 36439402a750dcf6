/*
 * Packs the first four bytes into an int, most significant byte first.
 */
package com.renratro.android.obfuscated;

public class ByteArrayUtils {
    public static int toInt(byte[] b) {
        return b[0] << 24 & 0xFF000000 | b[1] << 16 & 0xFF0000 | b[2] << 8 & 0xFF00 | b[3] & 0xFF;
    }
}
