/*
 * A bodiless request to the given URL that HttpExecutor sends as GET.
 */
package com.renratro.android.obfuscated;

public class HttpGetRequest extends HttpRequest {
    public HttpGetRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
