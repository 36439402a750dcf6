/*
 * Holds two mutable ints, first and second, exposed both as public fields and through plain
 * getters and setters.
 */
package com.renratro.android.obfuscated;

public class IntPair extends Dimensions implements Sized2
{
    public int first;
    public int second;

    public int getFirst() {
        return this.first;
    }

    public int getSecond() {
        return this.second;
    }

    public void setFirst(final int first) {
        this.first = first;
    }

    public void setSecond(final int second) {
        this.second = second;
    }
}
