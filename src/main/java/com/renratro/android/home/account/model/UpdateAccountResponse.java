/*
 * Holds the code and status of an account update. A Status is either a Type constant with fixed
 * text and an error flag, or an Unhandled value that keeps a numeric code and treats anything
 * outside 200 to 299 as failure. Callers read isError without caring which form they got.
 */
package com.renratro.android.home.account.model;

public final class UpdateAccountResponse {
    public String code;
    public Status status;

    public interface Status {
        String getValue();
        boolean isError();

        /**
         * ResponseCodeSuccess is the only non-error constant; all the others mark failure.
         */
        enum Type implements Status {
        	ResponseCodeSuccess("MDN updated successfully", false),
        	UnknownResponse("Unknown Response", true),
        	InternalServerError("Internal server error",true),
        	ResponseCodeUpdateFailed("Update_failed",true),
        	ResponseCodeNotSupportedJson("NOTSUPPORTED_INPUT_JSON",true), ;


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
                // For example, code 201 yields false and 302 yields true.
                return mCode < 200 || mCode >= 300;
            }
        }
    }



}
