/*
 * Pairs a unique id with an mdn for a subscription lookup.
 */
package com.renratro.android.home.account.model;

public final class SubscriptionCheckRequest {
    public String uniqueId;
    public String mdn;
}
