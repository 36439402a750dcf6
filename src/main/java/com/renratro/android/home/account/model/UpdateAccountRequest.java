/*
 * Carries the single mdn value sent in an account update request.
 */
package com.renratro.android.home.account.model;

public final class UpdateAccountRequest {
    public String mdn;
}
