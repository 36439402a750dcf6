/*
 * Carries one refresh token as a public field, null until set.
 */
package com.renratro.android.home.rest.model;

public class RenratroIdRefreshTokenRequest {
    public String refreshToken;
}
