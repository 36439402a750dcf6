/*
 * A BaseHttpRequest for the given URL that reports POST as its method.
 */
package com.renratro.android.obfuscated;

public class PostRequest extends BaseHttpRequest {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
