/*
 * Pairs each UI item constant with the text that toString returns. Most texts equal their
 * identifiers, but several differ and three texts are each shared by two constants. The text is
 * therefore not a unique key: turning it back into a constant needs a lookup by name() or a map
 * built from the texts that resolves the collisions. Declaration order sets ordinal() and
 * compareTo, so inserting or moving constants shifts the ordinals of those after them.
 */
package com.renratro.android.mediabackup.vault.analytics;

public enum UIView {

    /**
     * Each string argument is stored as-is, so Email prints "Email" wherever it is concatenated
     * into text.
     */
    Email("Email"),
    Continue("Continue"),
    GetStarted("GetStarted"),
    ValidateAccount("ValidateAccount"),
    CreateAccount("CreateAccount"),
    SignUp("SignUp"),
    SignIn("SignIn"),
    SignInWithPhoneNumber("SignInWithPhoneNumber"),
    /**
     * LogIn gives "LogIn" and Login further down gives "Login". The texts differ only in case, so
     * a case-sensitive comparison keeps them apart and equalsIgnoreCase does not.
     */
    LogIn("LogIn"),
    Reset("Reset"),
    TechExpert("TechExpert"),
    MediaPermissionAllowed("MediaPermissionAllowed"),
    MediaPermissionDisabled("MediaPermissionDisabled"),
    NotificationPermissionEnabled("NotificationPermissionEnabled"),
    NotificationPermissionDenied("NotificationPermissionDenied"),
    TurnOnPermissionInSettings("TurnOnPermissionInSettings"),
    Good("Good"),
    Bad("Bad"),
    Neutral("Neutral"),
    AppStore("AppStore"),
    FreeUpSpaceDelete("FreeUpSpaceDelete"),
    Share("Share"),
    /**
     * ShareAppButton's text is "ShareApp", the same as ShareApp below, so the two print
     * identically. Equality on the constants still tells them apart; equality on their toString
     * results does not.
     */
    ShareAppButton("ShareApp"),
    CopyShareLink("CopyShareLink"),
    ViewMediaInfo("ViewMediaInfo"),
    OTPEntered("OTPEntered"),
    OTPLockout("OTPLockout"),
    RetrieveLoginInfo("RetrieveLoginInfo"),
    EnableMediaPermission("EnableMediaPermission"),
    ResetPassword("ResetPassword"),
    SingleSignOnContinue("SingleSignOnContinue"),
    OptimizeStorageDelete("OptimizeStorageDelete"),
    ThumbsUp("ThumbsUp"),
    ThumbsDown("ThumbsDown"),
    OptimizeStorageKeep("OptimizeStorageKeep"),
    OptimizeStorageKeepAll("OptimizeStorageKeepAll"),
    Photos("Photos"),
    Explore("Explore"),
    OptimizeStorage("OptimizeStorage"),
    Account("Account"),
    HomePlusUpsell("HomePlusUpsell"),
    /**
     * Returns "BackupProgressIndicator" from toString, the same text as BackupProgressIndicator
     * further down, while name() keeps the Button suffix.
     */
    BackupProgressIndicatorButton("BackupProgressIndicator"),
    TryAgain("TryAgain"),
    Back("Back"),
    TermsCheckbox("TermsCheckbox"),
    EditEmail("EditEmail"),
    EditMDN("EditMDN"),
    ResendOTP("ResendOTP"),
    MediaPermission("MediaPermission"),
    FinishSettingUp("FinishSettingUp"),
    ForgotPassword("ForgotPassword"),
    ForgotEmail("ForgotEmail"),
    ResendCode("ResendCode"),
    ResendCodeViaSMS("ResendCodeViaSMS"),
    ResendCodeViaEmail("ResendCodeViaEmail"),
    ContactSupport("ContactSupport"),
    HelpAndSupport("HelpAndSupport"),
    GiveFeedback("GiveFeedback"),
    FreeUpSpace("FreeUpSpace"),
    ShareApp("ShareApp"),
    FreeUpSpaceNotNow("FreeUpSpaceNotNow"),
    TermsOfService("TermsOfService"),
    /**
     * These four texts carry prefixes absent from their identifiers, for example PrivacyCenter
     * prints "CarrierPrivacyCenter" and DoNotSell prints "CarrierDoNotSell", so valueOf on the
     * printed text throws IllegalArgumentException.
     */
    PrivacyPolicy("RenratroPrivacyPolicy"),
    PrivacyPolicyCarrier("CarrierPrivacyPolicy"),
    PrivacyCenter("CarrierPrivacyCenter"),
    DoNotSell("CarrierDoNotSell"),
    MessageUs("MessageUs"),
    ProblemSigningIn("ProblemSigningIn"),
    Login("Login"),
    /**
     * UpdateMdn prints "UpdateMDN"; the identifier and text differ in letter case, so
     * valueOf("UpdateMDN") finds no constant.
     */
    UpdateMdn("UpdateMDN"),
    Verify("Verify"),
    Cancel("Cancel"),
    UpdateMDNEducation("UpdateMDNEducation"),
    StorageInfoDialog("StorageInfoDialog"),
    ChangePhoneNumber("ChangePhoneNumber"),
    Close("Close"),
    RedeemInStoreOffer("RedeemInStoreOffer"),
    ConfirmRedeemOffer("ConfirmRedeemOffer"),
    /**
     * FreeUpSpaceCard prints "FreeUpSpace", the same text as the FreeUpSpace constant above; only
     * the constants themselves, not their strings, distinguish the two.
     */
    FreeUpSpaceCard("FreeUpSpace"),
    BlurryImages("BlurryImages"),
    SimilarImages("SimilarImages"),
    IdenticalImages("IdenticalImages"),
    Dismiss("Dismiss"),
    InvalidPassword("InvalidPassword"),
    VerificationCode("VerificationCode"),
    LowBattery("LowBattery"),
    BackUpSuccessful("BackUpSuccessful"),
    GenericError("GenericError"),
    ServerUnavailable("ServerUnavailable"),
    OSMediaPermissionsPopup("OSMediaPermissionsPopup"),
    CloudStorageExceeded("CloudStorageExceeded"),
    DeviceAndCloudTrash("DeviceAndCloudTrash"),
    DeviceDelete("DeviceDelete"),
    CloudTrash("CloudTrash"),
    ItemsNotBackedUpDelete("ItemsNotBackedUpDelete"),
    ProvisioningError("ProvisioningError"),
    /**
     * Prints the same text as BackupProgressIndicatorButton above, so in a HashMap keyed by
     * toString the later put replaces the earlier entry.
     */
    BackupProgressIndicator("BackupProgressIndicator"),
    NetworkUnavailable("NetworkUnavailable"),
    InAppReview("InAppReview"),
    StorageInfo("StorageInfo"),
    AlreadyProvisionedSocial("AlreadyProvisionedSocial"),
    WifiUnavailable("WifiUnavailable"),
    CellularBackupEnabled("CellularBackupEnabled"),
    CellularBackupDisabled("CellularBackupDisabled"),
    EnableAppLock("EnableAppLock"),
    DisableAppLock("DisableAppLock"),
    InvalidOTP("InvalidOTP"),
    InvalidAccessToken("InvalidAccessToken"),
    CannotDelete("CannotDelete"),
    DownloadStorageError("DownloadStorageError"),
    Year("Year"),
    Month("Month"),
    Day("Day"),
    PushNotification("PushNotification"),
    WebView("WebView"),
    Received("Received"),
    ActionInitiated("ActionInitiated"),
    Displayed("Displayed"),
    Opened("Opened"),
    Cleared("Cleared"),
    ViewClosed("ViewClosed"),
    ActionClick("ActionClick"),
    VerifyOTP("VerifyOTP"),
    AlreadyProvisioned("AlreadyProvisioned"),
    EmailPasswordMismatch("EmailPasswordMismatch"),
    PhoneNumberPasswordMismatch("PhoneNumberPasswordMismatch"),
    EmailSubmit("EmailSubmit"),
    PhoneNumberSubmit("PhoneNumberSubmit"),
    ProgramEducation("ProgramEducation"),
    ExpertChat("ExpertChat"),
    ProgramBenefits("ProgramBenefits"),

    /**
     * The blank line above has no effect on the enum: these constants continue the same list, with
     * ordinals following on from ProgramBenefits.
     */
    AddToAlbum("AddToAlbum"),
    AlbumInfo("AlbumInfo"),
    AddFilesToAlbum("AddFilesToAlbum"),
    CreateNewAlbum("CreateNewAlbum"),
    AddAlbumName("AddAlbumName"),
    ManageAlbumAddNewFiles("ManageAlbumAddNewFiles"),
    ManageAlbumRemoveFiles("ManageAlbumRemoveFiles"),
    RemoveFilesAlbum("RemoveFilesAlbum"),
    ManageAlbumUpdateName("ManageAlbumUpdateName"),
    RenameAlbum("RenameAlbum"),
    ManageAlbumDeleteAlbum("ManageAlbumDeleteAlbum"),
    DeleteAlbum("DeleteAlbum"),
    AlbumCreationCancelled("AlbumCreationCancelled"),
    AlbumRenameCancelled("AlbumRenameCancelled"),
    AlbumDeleteCancelled("AlbumDeleteCancelled"),
    EmailDomainTypo("EmailDomainTypo"),
    UpdateEmailDomainTypo("UpdateEmailDomainTypo"),
    CancelEmailDomainTypo("CancelEmailDomainTypo"),
    OTPBadResponseNullPhone("OTPBadResponseNullPhone"),
    OTPBadResponseNullEmail("OTPBadResponseNullEmail"),
    Save("Save"),
    LinkGenerationFailed("LinkGenerationFailed"),
    VideoGenerationFailed("VideoGenerationFailed"),
    ReviewPhotos("ReviewPhotos"),
    ShareFailed("ShareFailed"),
    SaveFailed("SaveFailed"),
    SearchSuggestionTag("SearchSuggestionTag"),
    SearchedPlace("SearchedPlace"),
    NoSearchResultsFound("NoSearchResultsFound"),
    PhotosViewAll("PhotosViewAll"),
    PlacesViewAll("PlacesViewAll"),
    SearchedPerson("SearchedPerson"),
    SearchResult("SearchResult"),
    ViewAllFamilyAndFriends("ViewAllFamilyAndFriends"),
    EmptyFamilyAndFriends("EmptyFamilyAndFriends"),
    ActivateFamilyAndFriends("ActivateFamilyAndFriends"),
    RemoveTag("RemoveTag"),
    EditName("EditName"),
    AddNameMenu("AddNameMenu"),
    SelectPhotos("SelectPhotos"),
    ChangeNameMenu("ChangeNameMenu"),
    BackButton("BackButton"),
    AddNameTitleBar("AddNameTitleBar"),
    Done("Done"),
    MaybeLater("MaybeLater"),
    Accept("Accept"),
    Decline("Decline"),
    FullCloudBackupDocumentsDialog("FullCloudBackupDocumentsDialog"),
    FullCloudBackupDocumentsThankYouDialog("FullCloudBackupDocumentsThankYouDialog"),
    FullCloudBackupDocumentsAdd("FullCloudBackupDocumentsAdd"),
    WeeklyGoal("WeeklyGoal"),
    BackupStatusDetails("BackupStatusDetails"),
    ViewInGallery("ViewInGallery"),
    BackupStatusHelpful("BackupStatusHelpful"),
    BackupStatusNotHelpful("BackupStatusNotHelpful"),
    BackupGalleryScroll("BackupGalleryScroll"),
    BackupInProgressStatus("BackupInProgressStatus"),
    BackupCompleteStatus("BackupCompleteStatus"),
    NoNewPhotos("NoNewPhotos"),
    LimitedPhotoAccess("LimitedPhotoAccess"),
    BackupWaitingForUploadNoNetwork("BackupWaitingForUploadNoNetwork"),
    BackupWaitingForUploadNoWiFi("BackupWaitingForUploadNoWiFi"),
    WaitingForUploadLowBattery("WaitingForUploadLowBattery"),
    NoPhotoPermissions("NoPhotoPermissions"),
    DeviceHeated("DeviceHeated"),
    LowNetwork("LowNetwork"),
    ConfirmDeleteMyPhotosData("ConfirmDeleteMyPhotosData"),
    ReturnToSignIn("ReturnToSignIn"),
    Skip("Skip"),
    DeleteMyPhotosData("DeleteMyPhotosData"),
    /**
     * The last constant ends with a semicolon, which the field and constructor below require
     * before any member declarations.
     */
    ManuallyCancelUploadButton("ManuallyCancelUploadButton");

    /**
     * Stores the text that toString returns; it is final and assigned once per constant, so it
     * never changes after class initialization.
     */
    private final String mButton;

    /**
     * Runs once for each constant while the enum class initializes; the argument is kept
     * unchanged, with no trimming or case conversion.
     */
    UIView(String button) {
        mButton = button;
    }

    /**
     * Overrides Enum.toString, so logging, string concatenation and String.valueOf on a constant
     * yield the stored text; for example ShareAppButton gives "ShareApp" rather than
     * "ShareAppButton".
     */
    @Override
    public String toString(){
        return mButton;
    }
}
