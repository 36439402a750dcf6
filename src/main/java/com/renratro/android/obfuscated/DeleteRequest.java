/*
 * Sends a request to the given url with the HTTP DELETE method; everything else comes from
 * BaseHttpRequest.
 */
package com.renratro.android.obfuscated;

public class DeleteRequest extends BaseHttpRequest {
    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
