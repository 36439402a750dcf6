package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.XMPException;

public class XmpCursor {
    public int position = 0;
    public String input;

    public XmpCursor(String input) {
        this.input = input;
    }

    public char currentChar() {
        return this.position < this.input.length() ? this.input.charAt(this.position) : '\u0000';
    }

    public char charAt(int index) {
        return index < this.input.length() ? this.input.charAt(index) : '\u0000';
    }

    public int parseBoundedInt(String label, int max) throws XMPException {
        int digit;
        boolean foundDigits = false;
        int result = 0;
        while (true) {
            digit = charAt(this.position);
            if (48 > digit || digit > 57) {
                break;
            }
            result = (result * 10) + (digit - 48);
            this.position++;
            foundDigits = true;
        }
        if (foundDigits) {
            if (result > max) {
                return max;
            }
            if (result >= 0) {
                return result;
            }
            return 0;
        }
        throw new XMPException(label, 5);
    }

    public boolean hasNext() {
        return this.position < this.input.length();
    }

    public int getPosition() {
        return this.position;
    }

    public void advance() {
        this.position++;
    }

}
