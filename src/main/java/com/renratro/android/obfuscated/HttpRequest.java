package com.renratro.android.obfuscated;

import com.renratro.android.lib.common.http.BasicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for HttpExecutor: the URL, the method and the headers in the order they were added.
 */
public abstract class HttpRequest {
    private final String mUrl;
    private final List<HttpHeader> mHeaders = new ArrayList<>();

    public HttpRequest(String url) {
        mUrl = url;
    }

    public abstract String getMethod();

    public String getUrl() {
        return mUrl;
    }

    public List<HttpHeader> getHeaders() {
        return mHeaders;
    }

    public void addHeader(HttpHeader header) {
        mHeaders.add(header);
    }

    public void addHeader(String name, String value) {
        mHeaders.add(new BasicHeader(name, value));
    }
}
