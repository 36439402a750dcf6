package com.renratro.android.obfuscated;

/**
 * String resource ids used by the account client and the provisioning task.
 */
public final class StringResources {
    public static final int appName = R.string.app_name;
    public static final int appType = R.string.app_type;
    public static final int carrierId = R.string.alc_carrier_id;
    public static final int preSignUpTokenUrl = R.string.c2dm_presignupfetchpath;
    /**
     * Endpoints ProvisionTask posts to, one per ProvisionRequestType.
     */
    public static final int provisionMessage = R.string.api_provision;
    public static final int signInMessage = R.string.api_signin;
    public static final int otpValidateMessage = R.string.api_otp_validate;

    private StringResources() {
    }
}
