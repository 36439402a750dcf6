package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.Writer;

/**
 * Reports code points in the UTF-16 surrogate range as handled, writing nothing for them.
 */
@Deprecated
public class SurrogateEscaper extends CharEscaper {

    @Override
    public boolean isSurrogate(int cp, Writer writer) throws IOException {
        // The bounds are inclusive: 55296..57343 is 0xD800..0xDFFF. The writer is never written
        // to.
        return cp >= 55296 && cp <= 57343;
    }
}
