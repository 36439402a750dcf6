/*
 * Holds the account and device details returned by a provisioning call, together with a status.
 * The status is either a known Type, whose fixed text and error flag come from its constant, or an
 * Unhandled value that keeps a numeric code and decides errors from that code alone. Callers test
 * for failure through isError on the Status interface without needing to know which form they
 * hold.
 */
package com.renratro.android.home.account.model;

public final class ProvisionResponse {
    public String firstName;
    public String lastName;
    public String emailId;
    public String accountId;
    public String deviceId;
    public String devicePasswordGuid;
    public String storageDisplayName;
    public String externalReferenceId;
    public String mdn;
    public String otpSent;
    public Status status;
   

    public ProvisionResponse() {
    }
    
    public String subscriptionType;
    
    public String universalId;
    
    /**
     * Shared view of both status forms: getValue gives the text and isError gives the outcome.
     */
    public interface Status {
        String getValue();
        boolean isError();

        /**
         * The first three constants are the only successes; every other constant reports an error.
         */
        enum Type implements Status {
            NewUser("NEW_USER", false),
            ReturnUser("RETURN_USER", false),
            ReturnUserNewDevice("RETURN_USER_NEW_DEVICE", false),
        	AccountLocked("ACCOUNT_DEVICE_LOCKED", true),
            IncorrectPassword("USER_PASSWORD_MISMATCH", true),
            SetupAsNewUser("NEW_USER_NOT_ALLOWED", true),
            UnknownResponse("Unknown Response", true),
        	UserDataNotFound("DATA_NOT_FOUND", true),
        	InvalidMDN("INVALID_MDN", true),
        	AccountAlreadyProvisioned("ALREADY_PROVISIONED", true),
        	ValidationCodeNotFound("CODE_NOT_FOUND", true),
        	INVALID_ACCESS_TOKEN("INVALID_ACCESS_TOKEN",true),
        	ACCESS_TOKEN_VALIDATION_FAILED("ACCESS_TOKEN_VALIDATION_FAILED",true),
        	Blocked("BLOCKED",true),
        	ALREADY_PROVISIONED_SOCIAL("ALREADY_PROVISIONED_SOCIAL",true),
        	;
        	
            private final String mValue;
            private final boolean mError;

            /**
             * Each constant stores its text and error flag once, and neither can change afterward.
             */
            Type(String value, boolean isError) {
                mValue = value;
                mError = isError;
            }

            @Override
            public String getValue() {
                return mValue;
            }

            @Override
            public boolean isError() {
                return mError;
            }
        }

        final class Unhandled implements Status {
            private final int mCode;
            private final String mValue;

            public Unhandled(int code, String value) {
                mCode = code;
                mValue = value;
            }

            public int getCode() {
                return mCode;
            }

            @Override
            public String getValue() {
                return mValue;
            }

            @Override
            public boolean isError() {
                // Anything outside 200 to 299 counts as an error, so 204 gives false while 199 or
                // 404 give true.
                return mCode < 200 || mCode >= 300;
            }
        }
    }
}
