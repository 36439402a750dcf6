/*
 * Property keys whose toString yields a lower-camel string, such as SharedViaLink giving
 * "sharedViaLink", while name() keeps the capitalized identifier; valueOf needs the identifier,
 * not the string.
 */
package com.renratro.android.mediabackup.vault.analytics;

public enum UIEventProperties {
    SharedViaLink("sharedViaLink"),
    AccountType("accountType"),
    User("user"),
    Screen("screen"),
    Dialog("dialog"),
    SubscriptionType("subscriptionType"),
    StorageTier("storageTier");

    private final String mEventProperties;

    UIEventProperties(String mEventProperties) {
        this.mEventProperties = mEventProperties;
    }

    @Override
    public String toString() {
        return mEventProperties;
    }
}
