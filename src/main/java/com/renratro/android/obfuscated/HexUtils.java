/*
 * Formats bytes as lowercase two-digit hex, for a single byte, a whole array or a slice of one.
 */
package com.renratro.android.obfuscated;

public class HexUtils {

    public static String byteToHex(byte b) {
        String hexString = Integer.toHexString(b);
        // Short results are padded so the substring below always has two characters to take: 5
        // gives "5", then "005", then "05".
        if (hexString.length() < 2) {
            hexString = "00" + hexString;
        }
        // toHexString sign-extends negative bytes, so -1 gives "ffffffff", and keeping the last
        // two characters yields "ff".
        return hexString.length() > 2 ? hexString.substring(hexString.length() - 2, hexString.length()) : hexString;
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    /**
     * Nothing checks bounds, so an offset plus count past the array end throws
     * ArrayIndexOutOfBoundsException, and a count of 0 returns an empty string.
     */
    public static String bytesToHexRange(byte[] bytes, int offset, int count) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0; index < count; index++) {
            stringBuilder.append(byteToHex(bytes[offset + index]));
        }
        return stringBuilder.toString();
    }
}
