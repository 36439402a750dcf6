package com.renratro.android.obfuscated;

public class HexUtils {

    /**
     * Example: byte -128 gives "ffffff80", then "80". Byte 5 gives "5", padded to "005", then
     * "05".
     */
    public static String byteToHex(byte b) {
        String hexString = Integer.toHexString(b);
        if (hexString.length() < 2) {
            hexString = "00" + hexString;
        }
        return hexString.length() > 2 ? hexString.substring(hexString.length() - 2, hexString.length()) : hexString;
    }

    public static String bytesToHex(byte[] bArr) {
        return bytesToHexRange(bArr, 0, bArr.length);
    }

    /**
     * i is the start offset and i2 the byte count.
     */
    public static String bytesToHexRange(byte[] bArr, int i, int i2) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i3 = 0; i3 < i2; i3++) {
            stringBuilder.append(byteToHex(bArr[i + i3]));
        }
        return stringBuilder.toString();
    }
}
