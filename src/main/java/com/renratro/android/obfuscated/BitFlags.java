/*
 * Packs two booleans into bits 1 and 2 of an int, and tests each bit by checking that OR-ing it in
 * changes nothing.
 */
package com.renratro.android.obfuscated;

public class BitFlags {
    public static int combineFlags(boolean f1, boolean f2) {
        int bitString = 0;
        if (f1) bitString |= 1;
        if (f2) bitString |= 2;
        return bitString;
    }

    public static boolean hasFirstFlag(int bitString) {
        return bitString == (bitString | 1);
    }

    public static boolean hasSecondFlag(int bitString) {
        return bitString == (bitString | 2);
    }
}
