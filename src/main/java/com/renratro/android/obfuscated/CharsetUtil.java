/*
 * Builds a fixed, read-only table of the six standard charsets that every Java platform must
 * support, keyed by canonical name. It also exposes each charset as a deprecated constant that
 * points to the same StandardCharsets object. A helper swaps a null charset for the platform
 * default.
 */
package com.renratro.android.obfuscated;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

public class CharsetUtil {
    /**
     * Name lookups ignore case, so "utf-8" and "UTF-8" both find the UTF-8 entry; there are
     * exactly six entries.
     */
    public static final SortedMap<String, Charset> supportedCharsets;
    @Deprecated
    public static final Charset iso88591;
    @Deprecated
    public static final Charset usAscii;
    @Deprecated
    public static final Charset utf16;
    @Deprecated
    public static final Charset utf16Be;
    @Deprecated
    public static final Charset utf16Le;
    @Deprecated
    public static final Charset utf8;

    /**
     * A null argument returns the JVM default charset; any other charset is returned unchanged.
     */
    public static Charset defaultIfNull(final Charset charset) {
        return charset != null?charset:Charset.defaultCharset();
    }

    static {
        // The case-insensitive comparator makes keys that differ only in case count as the same
        // key, both when storing and when looking up.
        SortedMap charsets = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        Charset ISO_8859_1 = StandardCharsets.ISO_8859_1;
        charsets.put(ISO_8859_1.name(), ISO_8859_1);
        Charset US_ASCII = StandardCharsets.US_ASCII;
        charsets.put(US_ASCII.name(), US_ASCII);
        Charset UTF_16 = StandardCharsets.UTF_16;
        charsets.put(UTF_16.name(), UTF_16);
        Charset UTF_16BE = StandardCharsets.UTF_16BE;
        charsets.put(UTF_16BE.name(), UTF_16BE);
        Charset UTF_16LE = StandardCharsets.UTF_16LE;
        charsets.put(UTF_16LE.name(), UTF_16LE);
        Charset UTF_8 = StandardCharsets.UTF_8;
        charsets.put(UTF_8.name(), UTF_8);
        // Wrapping the map makes any put or remove through the public field throw, so the table
        // stays at these six entries.
        supportedCharsets = Collections.unmodifiableSortedMap(charsets);
        iso88591 = ISO_8859_1;
        usAscii = US_ASCII;
        utf16 = UTF_16;
        utf16Be = UTF_16BE;
        utf16Le = UTF_16LE;
        utf8 = UTF_8;
    }
}
