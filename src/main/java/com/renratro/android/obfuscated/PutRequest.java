/*
 * Builds a BaseHttpRequest for the given URL that reports PUT as its method.
 */
package com.renratro.android.obfuscated;

public class PutRequest extends BaseHttpRequest {
    public PutRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
