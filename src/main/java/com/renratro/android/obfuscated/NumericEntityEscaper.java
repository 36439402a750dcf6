/*
 * Escapes chosen code points as decimal numeric character references. With between true only code
 * points in the inclusive range minimum..maximum are escaped, and with between false only those
 * outside it. translate returns false for a code point it leaves alone.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.Writer;

@Deprecated
public class NumericEntityEscaper extends CharEscaper {

    public final int minimum;

    public final int maximum;

    public final boolean between;

    public static NumericEntityEscaper between(final int codePointLow, final int codePointHigh) {
        return new NumericEntityEscaper(codePointLow, codePointHigh, true);
    }

    public NumericEntityEscaper(final int minimum, final int maximum, final boolean between) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.between = between;
    }

    /**
     * The range 0 to Integer.MAX_VALUE with between true escapes every code point.
     */
    public NumericEntityEscaper() {
        this(0, Integer.MAX_VALUE, true);
    }

    @Override
    public boolean translate(final int codePoint, final Writer out) throws IOException {
        if (between) {
            if (codePoint < minimum || codePoint > maximum) {
                return false;
            }
        } else {
            // For example the range 32..126 with between false leaves 65 ('A') alone but escapes
            // 233.
            if (codePoint >= minimum && codePoint <= maximum) {
                return false;
            }
        }
        // Writes a decimal reference, so 233 becomes "&#233;".
        out.write("&#");
        out.write(Integer.toString(codePoint, 10));
        out.write(';');
        return true;
    }
}
