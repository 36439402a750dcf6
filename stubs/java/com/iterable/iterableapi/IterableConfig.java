// Stand-in for the marketing-messages SDK's settings object (com.iterable.iterableapi.IterableConfig)
// and its builder, holding the settings the app gives it.
package com.iterable.iterableapi;

/**
 * Holds only the push-registration flag and integration name; the SDK's builder has many more
 * settings.
 */
public class IterableConfig {

    public final boolean autoPushRegistration;
    public final String pushIntegrationName;

    private IterableConfig(Builder builder) {
        autoPushRegistration = builder.autoPushRegistration;
        pushIntegrationName = builder.pushIntegrationName;
    }

    public static class Builder {
        private boolean autoPushRegistration = true;
        private String pushIntegrationName;

        public Builder setAutoPushRegistration(boolean autoPushRegistration) {
            this.autoPushRegistration = autoPushRegistration;
            return this;
        }

        public Builder setPushIntegrationName(String pushIntegrationName) {
            this.pushIntegrationName = pushIntegrationName;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(this);
        }
    }
}
