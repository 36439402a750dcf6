/*
 * Segment Properties subclass whose setters return ReferrerProperties, so chained calls keep the
 * subtype.
 */
package com.renratro.android.obfuscated;

import com.segment.analytics.Properties;

import java.util.Map;

public class ReferrerProperties extends Properties {
    public ReferrerProperties setReferrer(String referrer) {
        return putValue("referrer", referrer);
    }

    /**
     * Narrows the return type and ignores the superclass result, returning this so that
     * setReferrer can return it directly.
     */
    @Override
    public ReferrerProperties putValue(String key, Object value) {
        super.putValue(key, value);
        return this;
    }

    public ReferrerProperties() {
    }

    public ReferrerProperties(int size) {
        super(size);
    }

    public ReferrerProperties(Map<String, Object> properties) {
        // Segment keeps its map constructor package-private.
        putAll(properties);
    }
}
