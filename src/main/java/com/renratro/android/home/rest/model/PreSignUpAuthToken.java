package com.renratro.android.home.rest.model;

/**
 * Token used before sign-up; expiration is in milliseconds since the epoch.
 */
public class PreSignUpAuthToken {
    public String authToken;
    public long expiration;
}
