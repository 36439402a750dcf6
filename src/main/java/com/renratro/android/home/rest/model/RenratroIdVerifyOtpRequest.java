package com.renratro.android.home.rest.model;

/**
 * The code the user typed (value) for the transaction the send request opened.
 */
public class RenratroIdVerifyOtpRequest {
    public String transactionId;
    public String value;
}
