/*
 * Holds an auth token and its expiration, both kept as strings.
 */
package com.renratro.android.home.rest.model;

public class AuthTokenInfo {
    public String authToken;
    public String expiration;
}
