/*
 * Lists three identity actions: send a code, verify it, refresh a token.
 */
package com.renratro.android.home.account.model;

public enum RenratroIdRequestType {
    SendOTP,
    VerifyOTP,
    RefreshToken
}
