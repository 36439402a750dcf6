package com.renratro.android.obfuscated;

/**
 * String resource ids used by the account client and the provisioning task, and the texts of
 * the photo editor's dialogs, popups and main menu.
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

    /**
     * Photo editor: close confirmation, load error, storage permission, video and composition
     * length alerts (the two messages take the minimum duration as %s), the sticker tool title
     * and the popup buttons used when a caller gives no label.
     */
    public static final int closePhotoEditorConfirmMessage = R.string.editor_close_photo_confirm_message;
    public static final int closeVideoEditorConfirmMessage = R.string.editor_close_video_confirm_message;
    public static final int somethingWentWrongAlertTitle = R.string.editor_load_error_title;
    public static final int somethingWentWrongAlertMessage = R.string.editor_load_error_message;
    public static final int storagePermissionRationale = R.string.editor_storage_permission_rationale;
    public static final int storagePermissionAlertTitle = R.string.editor_storage_permission_title;
    public static final int storagePermissionAlertMessage = R.string.editor_storage_permission_message;
    public static final int storagePermissionAlertOpenSettings = R.string.editor_storage_permission_open_settings;
    public static final int storagePermissionAlertCancel = R.string.editor_storage_permission_cancel;
    public static final int videoTooShortAlertTitle = R.string.editor_video_too_short_title;
    public static final int videoTooShortAlertMessage = R.string.editor_video_too_short_message;
    public static final int compositionTooShortAlertTitle = R.string.editor_composition_too_short_title;
    public static final int compositionTooShortAlertMessage = R.string.editor_composition_too_short_message;
    public static final int compositionTooShortAlertConfirm = R.string.editor_composition_too_short_confirm;
    public static final int compositionTooShortAlertCancel = R.string.editor_composition_too_short_cancel;
    public static final int stickerTitleId = R.string.editor_tool_sticker;
    public static final int popupConfirmLabel = R.string.editor_popup_ok;
    public static final int popupCancelLabel = R.string.editor_popup_cancel;

    private StringResources() {
    }
}
