/*
 * Carries the fields sent for an account request: user and contact values at the top, an array of
 * devices that each nest their app details, and optional profile preferences. Every field is
 * public and mutable, so callers fill it in directly.
 */
package com.renratro.android.home.account.model;

public final class ProvisionRequest {
    public String user;
    public String mdn;
    public String programName;
    public String locale;
    public String uniqueId;
    public String code;
    public String otp;
    public String carrierId;
    /**
     * May hold several devices; stays null until a caller assigns an array.
     */
    public Device[] devices;
    public AdditionalPreferences additionalPreferences;

    public enum SendMethod {
        SMS, Email
    }

    public static final class Device {
        public String hardwareId;
        public String duid;
        public String simCarrier;
        public String displayName;
        public ApplicationDetails applicationDetails;

        public static final class ApplicationDetails {
            public String appVersion;
            public String appType;
            public String deviceOsType;
        }
    }

    public static class AdditionalPreferences {
        public String firstName;
        public String lastName;
        public String securityQuestion;
        public String securityAnswer;

        // Transient so it is left out of the serialized request.
        public transient boolean newUser;
    }
}
