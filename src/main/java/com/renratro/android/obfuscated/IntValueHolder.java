/*
 * Mutable int holder exposed as a RenderValue through getValue and setValue.
 */
package com.renratro.android.obfuscated;

public class IntValueHolder extends SizeHolder implements RenderValue {
    public int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
