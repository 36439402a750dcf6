/*
 * Event kinds as a plain enum with no stored text, so toString and name() both return the
 * identifier; for example AppLaunched gives "AppLaunched".
 */
package com.renratro.android.mediabackup.vault.analytics;

public enum UIEvent {
    Navigation,
    ScreenShown,
    ScreenDismissed,
    ActionPerformed,
    ButtonPressed,
    LinkClicked,
    DialogShown,
    MessageShown,
    SharedVia,
    AppLaunched,
    AppBackgrounded,
    TalkBack,
    LargeFont,
    DownloadFail,
    Notification,
    AppUpdated,
    CardShown,
    CardPressed,
    StoreIdVerificationSuccess,
    StoreIdVerificationFailure,
    BackupIndicatorShown
}
