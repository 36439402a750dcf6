package com.renratro.android.home.rest.model;

/**
 * Legacy device token from the generate-token endpoint; on an error answer only status is set.
 */
public class AuthToken {
    public String authToken;
    /**
     * Milliseconds since the epoch.
     */
    public long expirationTime;
    public String duid;
    public String accountId;
    public String deviceId;
    public String status;
}
