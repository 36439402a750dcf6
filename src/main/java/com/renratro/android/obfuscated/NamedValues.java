/*
 * Pairs a fixed name with six double slots, all starting at 0.0; getValue and setValue index them
 * directly, so an index outside 0–5 throws ArrayIndexOutOfBoundsException.
 */
package com.renratro.android.obfuscated;

public class NamedValues
{
    public final String name;
    public final double[] values;

    public NamedValues(final String name) {
        this.values = new double[6];
        this.name = name;
    }

    public double getValue(final int index) {
        return this.values[index];
    }

    public String getName() {
        return this.name;
    }

    public void setValue(final int index, final double value) {
        this.values[index] = value;
    }
}
