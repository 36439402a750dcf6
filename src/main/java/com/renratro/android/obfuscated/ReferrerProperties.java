package com.renratro.android.obfuscated;

import com.segment.analytics.j;

import java.util.Map;

public class ReferrerProperties extends j {
    /**
     * Stores the value under the key "referrer" and returns this instance for chaining.
     */
    public ReferrerProperties setReferrer(String referrer) {
        return k("referrer", referrer);
    }

    /**
     * Narrows the return type so that chained calls keep ReferrerProperties.
     */
    @Override
    public ReferrerProperties k(String key, Object value) {
        super.k(key, value);
        return this;
    }

    public ReferrerProperties() {
    }

    public ReferrerProperties(int size) {
        super(size);
    }

    public ReferrerProperties(Map<String, Object> properties) {
        super(properties);
    }
}
