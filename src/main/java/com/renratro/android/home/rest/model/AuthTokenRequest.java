/*
 * Holds a user and a password as two public String fields, null until set.
 */
package com.renratro.android.home.rest.model;

public class AuthTokenRequest {
    public String user;
    public String password;
}
