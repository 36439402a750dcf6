/*
 * Holds the fields an identity call may return: transaction and retry data, an error code and
 * message, several tokens, and a Status. Status follows the same two-form pattern as the other
 * response models, where fixed Type constants carry a text and an error flag, and Unhandled judges
 * errors by its numeric code.
 */
package com.renratro.android.home.account.model;

public final class RenratroIdCallResponse {

    public String transactionId;
    public String refreshToken;
    /**
     * Kept as text, so any counting down needs parsing first.
     */
    public String attemptsRemaining;

    public String code;
    public String message;

    /**
     * Snake-case and camel-case token names are separate fields, so refresh_token and
     * refreshToken, or access_token and accessToken, can each be set on its own; check both
     * spellings.
     */
    public String id_token;
    public String access_token;
    public String refresh_token;

    public String accessToken;

    public Status status;

    public RenratroIdCallResponse() {
    }


    public interface Status {
        String getValue();
        boolean isError();


        /**
         * Only ResponseCodeValid reports success; every other constant is an error.
         */
        enum Type implements Status {
        	UnknownResponse("Unknown Response", true),
        	InternalServerError("Internal server error", true),
          	ResponseCodeValid("valid", false),
          	
            ResponseCodeInvalid("invalid", true),
            ResponseCodeMaxAttempt("max-attempts", true),
            ResponseCodeInvalidRequest("request_invalid", true),

            ResponseCodeInvalidEmail("email", true),
            ResponseCodeInvalidMDN("mdn",true),
            ResponseCodeMaxAttemptLockout("identifier-locked-out", true),
            ResponseMessageInvalidMDN("StringEntry(Invalid mdn in field mdn)", true),
      
            ResponseMessageInvalidTransactionId("transactionId is invalid",true),
            ResponseMessageInvalidCode("code does not match",true), ;

            private final String mValue;
            private final boolean mError;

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
                // A code from 200 through 299 is success, so 500 returns true and 200 returns
                // false.
                return mCode < 200 || mCode >= 300;
            }
        }
    }
}
