/*
 * Analytics event types, each holding the text that toString returns in place of the constant's
 * identifier, so the text sent for OTPCodeRequested is "OTPRequested" while name() still gives
 * "OTPCodeRequested".
 */
package com.renratro.android.home.util;

public enum AnalyticEvent {

    SocialAccountSuccess("SocialAccountSuccess"),
    SocialAccountFail("SocialAccountFail"),
    SocialAccountCancel("SocialAccountCancel"),

    /**
     * The text and the identifier can differ in wording and order, so match events by constant or
     * by toString, never by treating one as the other.
     */
    OTPCodeRequested("OTPRequested"),
    OTPCodeValidate("OTPValidate"),
    OTPCodeSent("OTPSent"),

    ApiResponse("APIResponse"),

    SuccessValidateAccount("ValidateAccountSuccess"),
    SuccessLogin("LoginSuccess"),
    SuccessTrash("TrashSuccess"),
    SuccessSave("SaveSuccess"),
    SuccessFileUpload("FileUploadComplete"),
    SuccessOTP("OTPSuccess"),
    SuccessResetPassword("ResetPasswordSuccess"),
    SuccessBackup("BackupComplete"),
    FailBackup("Error"),
    FailValidateAccount("ValidateAccountFail"),
    FailLogin("LoginFail"),
    FailTrash("TrashFail"),
    FailSave("SaveFail"),
    FileUploadPaused("FileUploadPaused"),
    FailOTP("OTPFail"),
    FailResetPassword("ResetPasswordFail"),
    FilesToBeUploaded("FilesToBeUploaded"),
    FilesSkipped("FilesSkipped"),
    LoginReset("LoginReset"),
    PeopleProfileUpdate("PeopleProfileUpdate"),
    RenratroAccountSuccess("RenratroAccountSuccess"),
    RenratroAccountFail("RenratroAccountFail"),
    RenratroAccountCancel("RenratroAccountCancel"),
    Notification("Notification"),
    LargeFileUploaded("LargeFileUploaded"),
    LargeFileUnSupported("LargeFileUnSupported"),
    UpdateAccountSuccess("UpdateAccountSuccess"),
    UpdateAccountFail("UpdateAccountFail"),
    SubscriptionCheckFail("SubscriptionCheckFail"),
    SuccessCancel("CancelSuccess"),
    FailCancel("CancelFail"),
    Memories(""),
    SEND_EVENT_FS("SendEventToFS")
    ;

    /**
     * Set once in the constructor and never changed, so each constant always reports the same
     * text.
     */
    private final String mName;

    AnalyticEvent(String text) {
        mName = text;
    }

    @Override
    public String toString() {
        // String concatenation and String.valueOf use this method, so they produce the mapped text
        // and not the identifier.
        return mName;
    }


}
