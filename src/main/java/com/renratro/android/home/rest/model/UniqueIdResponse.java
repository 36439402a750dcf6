package com.renratro.android.home.rest.model;

import java.util.HashMap;

/**
 * Answer of the identify-device endpoint. responseProperties is not part of the answer: the
 * client fills it with the failure details when the call fails.
 */
public class UniqueIdResponse {
    public String distinct_id;
    public String utm_campaign;
    public String utm_content;
    public String utm_source;
    public String utm_variant;
    public transient HashMap<String, String> responseProperties;
}
