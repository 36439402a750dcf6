package com.renratro.android.home.rest.model;

/**
 * Asks for a one-time code by SMS (mdn) or by email; appHash lets the SMS be read automatically.
 */
public class RenratroIdSendOtpRequest {
    public String mdn;
    public String email;
    public String appHash;
}
