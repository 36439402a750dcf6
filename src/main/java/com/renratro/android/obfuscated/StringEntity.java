/*
 * Turns text into a UTF-8 byte body whose content type names that same charset.
 */
package com.renratro.android.obfuscated;

import java.io.UnsupportedEncodingException;

/**
 * A text body, encoded as UTF-8.
 */
public class StringEntity extends ByteArrayEntity {
    public StringEntity(String text) throws UnsupportedEncodingException {
        // A null text throws NullPointerException.
        super(text.getBytes("UTF-8"));
    }

    @Override
    public String getContentType() {
        return "text/plain; charset=UTF-8";
    }
}
