/*
 * Implements ArrayPoolAdapter for int arrays: 4 bytes per element, length taken from the array,
 * new arrays of the requested size, and the tag "IntegerArrayPool".
 */
package com.renratro.android.obfuscated;

public final class IntegerArrayPool implements ArrayPoolAdapter<int[]> {

    @Override
    public int getElementSizeInBytes() {
        return 4;
    }

    @Override
    public int getArrayLength(int[] array) {
        return array.length;
    }

    @Override
    public int[] newArray(int size) {
        return new int[size];
    }

    @Override
    public String getTag() {
        return "IntegerArrayPool";
    }
}
