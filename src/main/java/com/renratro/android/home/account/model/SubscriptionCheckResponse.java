/*
 * Returns the plan carrier, plan name and storage, all as plain strings.
 */
package com.renratro.android.home.account.model;

public final class SubscriptionCheckResponse {
	public String planCarrier;
	public String planName;
	public String storage;
}
