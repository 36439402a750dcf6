package com.renratro.android.home.rest.model;

/**
 * Answer of the token refresh endpoint: the three tokens on success, error and
 * error_description on failure.
 */
public class RenratroIdTokenRefresh {
    public String access_token;
    public String refresh_token;
    public String id_token;
    public String error;
    public String error_description;
}
