package com.renratro.android.obfuscated;

/** Looks up response headers by name. */
public final class HeaderUtils {

    /** The first header whose name matches, ignoring case; null when there is none. */
    public static HttpHeader findHeader(HttpHeader[] headers, String name) {
        if (headers == null) {
            return null;
        }
        for (HttpHeader header : headers) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header;
            }
        }
        return null;
    }
}
