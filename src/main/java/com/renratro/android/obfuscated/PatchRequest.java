/*
 * A BaseHttpRequest for the given URL that uses the PATCH method.
 */
package com.renratro.android.obfuscated;

public class PatchRequest extends BaseHttpRequest {
    public PatchRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "PATCH";
    }
}
