/*
 * Growable int stack backed by an array that starts at eight slots and doubles when full; i is
 * both the element count and the next free index.
 */
package com.renratro.android.obfuscated;

public class IntStack {
    public int[] values = new int[8];
    public int i = 0;

    public void push(int value) {
        if(values.length == i) {
            // double the size of the array
            int[] newValues = new int[this.i+this.i];
            System.arraycopy(values, 0, newValues, 0, i);
            values = newValues;
        }
        values[i++] = value;
    }

    public void clear() {
        i = 0;
        // Clearing also drops a grown array, so capacity returns to eight.
        if(values.length != 8) {
            values = new int[8];
        }
    }

    public int pop() {
        // There is no empty check, so popping at size zero throws ArrayIndexOutOfBoundsException.
        return values[--i];
    }

    public int getSize() {
        return i;
    }

    public int[] getValues() {
        return this.values;
    }
}
