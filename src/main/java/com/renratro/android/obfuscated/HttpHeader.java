package com.renratro.android.obfuscated;

/**
 * One HTTP header: a name and its value.
 */
public interface HttpHeader {
    String getName();

    String getValue();
}
