/*
 * Immutable header pair implementing HttpHeader: name and value are kept exactly as given, null
 * included, and the getters return them unchanged.
 */
package com.renratro.android.lib.common.http;

import com.renratro.android.obfuscated.HttpHeader;

public class BasicHeader implements HttpHeader {
    private final String mName;
    private final String mValue;

    public BasicHeader(String name, String value) {
        mName = name;
        mValue = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getValue() {
        return mValue;
    }
}
