/*
 * Edits HttpHeader lists by case-insensitive name, ignoring null lists and empty names;
 * addOrReplace removes a match, then appends the header at the end.
 */
package com.renratro.android.obfuscated;

import android.text.TextUtils;

import java.util.List;

public class LocalListUtils {
    public static void removeByName(List<HttpHeader> headers, String name) {
        if (headers == null || headers.isEmpty() || TextUtils.isEmpty(name)) return;

        // Walks backwards and stops at the first hit, so only the last matching header is removed
        // and earlier duplicates stay.
        for (int i = headers.size() - 1; i >= 0; i--)
            if (name.equalsIgnoreCase(headers.get(i).getName())) {
                headers.remove(i);
                return;
            }
    }
    public static void addOrReplace(List<HttpHeader> headers, HttpHeader header) {
        if (headers == null) return;

        String name = header.getName();
        if (TextUtils.isEmpty(name))
            return;

        removeByName(headers, name);
        headers.add(header);
    }
}
