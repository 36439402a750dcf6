/*
 * Screen identifiers, each carrying the text that toString returns. For nearly every constant the
 * text equals the identifier, so name() and toString agree; code that parses the text back with
 * valueOf relies on that match and fails where they differ. The declared order fixes ordinal() and
 * compareTo, so inserting or reordering constants changes any value derived from ordinals, while
 * appending keeps existing ordinals.
 */
package com.renratro.android.mediabackup.vault.analytics;

public enum UIEventScreen {
    /**
     * Each argument here matches its identifier, so valueOf(Welcome.toString()) returns Welcome.
     */
    Welcome("Welcome"),
    EnterEmail("EnterEmail"),
    EnterMDN("EnterMDN"),
    VerifyEmail("VerifyEmail"),
    VerifyMDN("VerifyMDN"),
    UpdateMDNEducation("UpdateMDNEducation"),
    UpdateMDNSuccess("UpdateMDNSuccess"),
    SignIn("SignIn"),
    SignInWithPhoneNumber("SignInWithPhoneNumber"),
    SignUp("SignUp"),
    AppUnlock("AppUnlock"),
    Gallery("Gallery"),
    FullView("FullView"),
    MediaPermission("MediaPermission"),
    Account("Account"),
    AccountInfo("AccountInfo"),
    About("About"),
    ProductTerms("ProductTerms"),
    PermissionDenied("PermissionDenied"),
    GiveFeedback("GiveFeedback"),
    FeedbackProvided("FeedbackProvided"),
    FreeUpSpace("FreeUpSpace"),
    FreeUpSpaceComplete("FreeUpSpaceComplete"),
    FreeUpSpaceInProgress("FreeUpSpaceInProgress"),
    ShareApp("ShareApp"),
    EnableCellularBackup("EnableCellularBackup"),
    OnBoardingOTP("OnBoardingOTP"),
    RetrieveLoginInfo("RetrieveLoginInfo"),
    RetrieveLoginInfoOTP("RetrieveLoginInfoOTP"),
    LoginInfoRetrieved("LoginInfoRetrieved"),
    ResetPassword("ResetPassword"),
    SingleSignOnEnabled("SingleSignOnEnabled"),
    ExploreCategory("ExploreCategory"),
    ExploreType("ExploreType"),
    ExploreSubCategory("ExploreSubCategory"),
    EditView("EditView"),
    MediaInfo("MediaInfo"),
    OptimizeStorageNoFilesUploaded("OptimizeStorageNoFilesUploaded"),
    OptimizeStorage("OptimizeStorage"),
    OptimizeStorageDeleteComplete("OptimizeStorageDeleteComplete"),
    OptimizeStorageNothingToDelete("OptimizeStorageNothingToDelete"),
    OptimizeStorageCategory("OptimizeStorageCategory"),
    OptimizeStorageNoChangesFound("OptimizeStorageNoChangesFound"),
    OptimizeStorageEverythingDeleted("OptimizeStorageEverythingDeleted"),
    CellularBackup("CellularBackup"),
    ExploreNoDeviceTagsAvailable("ExploreNoDeviceTagsAvailable"),
    ExploreNoServerTagsAvailable("ExploreNoServerTagsAvailable"),
    ExploreNoCategoriesAvailable("ExploreNoCategoriesAvailable"),
    ExplorePlacesEducation("ExplorePlacesEducation"),
    ExploreHolidaysEducation("ExploreHolidaysEducation"),
    ExploreSelfieEducation("ExploreSelfieEducation"),
    ExploreVideoEducation("ExploreVideoEducation"),
    ForgotPassword("ForgotPassword"),
    OTPEntry("OTPEntry"),
    AlbumList("AlbumList"),
    AlbumDetails("AlbumDetails"),
    AddFilesToAlbum("AddFilesToAlbum"),
    RemoveFilesFromAlbum("RemoveFilesFromAlbum"),
    StoreIdVerificationScreen("StoreIdVerificationScreen"),
    OfferWebView("OfferWebView"),
    Throwback("Throwback"),
    /**
     * Here the text and the identifier differ: toString returns "PromoFullView" while name()
     * returns "PromoFullViewPromoFullView", so valueOf on the toString result throws
     * IllegalArgumentException.
     */
    PromoFullViewPromoFullView("PromoFullView"),
    PhotoSelection("PhotoSelection"),
    StyleTransfer("StyleTransfer"),
    RenratroAccountError("RenratroAccountError"),
    RenratroAccount("RenratroAccount"),
    PersonLandingPage("PersonLandingPage"),
    FamilyAndFriends("FamilyAndFriends"),
    PrivacyPolicyUpdate("PrivacyPolicyUpdate"),
    BackupCompleteDialog("BackupCompleteDialog"),
    SearchResults("SearchResults"),
    ExistingUserEnterEmail("ExistingUserEnterEmail"),
    ExistingUserTokenExpired("ExistingUserTokenExpired"),
    PostProvisioningPermission("PostProvisioningPermission"),
    SingleSignOn("SingleSignOn"),
    MediaPermissionEducation("MediaPermissionEducation"),
    CellularBackupEducation("CellularBackupEducation"),
    EmptyGalleryScreen("EmptyGalleryScreen"),
    BackupStatusDetails("BackupStatusDetails"),
    PhotosDataDeletionSummary("PhotosDataDeletionSummary"),
    PhotosDataDeletionFeedback("PhotosDataDeletionFeedback"),
    PhotosDataDeletionConfirmation("PhotosDataDeletionConfirmation"),
    PhotosDataDeletionComplete("PhotosDataDeletionComplete"),
    StorageInfo("StorageInfo"),
    /**
     * The semicolon ends the constant list; the field, constructor and toString below apply to
     * every constant above.
     */
    DecommissionPage("DecommissionPage");

    /**
     * Holds the text passed to the constructor; it is final, so each constant's text is fixed once
     * the enum class initializes.
     */
    private final String mEventScreen;

    /**
     * Enum constructors run only while the constants are created, so this assignment happens once
     * per constant; the parameter shares the field's name, hence the this qualifier.
     */
    UIEventScreen(String mEventScreen) {
        this.mEventScreen = mEventScreen;
    }

    /**
     * Returns the stored text instead of the default name(), for example DecommissionPage gives
     * "DecommissionPage"; string concatenation and String.valueOf also go through this override.
     */
    @Override
    public String toString() {
        return mEventScreen;
    }
}
