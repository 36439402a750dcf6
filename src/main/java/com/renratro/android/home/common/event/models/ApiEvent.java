/*
 * Groups three enums of fixed names for API event reporting: Keys names the fields of an event,
 * while ApiCategoryValues and ApiNameValues list values for those fields. The constants hold no
 * data beyond their names, so renaming one changes any string taken from its name().
 */
package com.renratro.android.home.common.event.models;

public interface ApiEvent {
    enum Keys {
        apiCategory,
        apiName,
        httpStatusCode,
        httpStatusMessage,
        responseTime,
        accountType
    }

    /**
     * Offer and Feedback appear here and in ApiNameValues, but the two enums are separate types,
     * so each is a distinct constant.
     */
    enum ApiCategoryValues {
        Analytics,
        Backup,
        Growth,
        ImageDetection,
        ExploreAndOrganize,
        Share,
        Offer,
        Feedback,
        FaceTagging, Account
    }

    enum ApiNameValues {
        UploadService,
        DownloadService,
        Reporting,
        BackupFilter,
        IdentifyMe,
        KeepAllOptimizeStorage,
        OptimizeStorage,
        FilesComplete,
        ExploreTags,
        UpdateFileTags,
        CreateNewAlbum,
        GetAllAlbums,
        DeleteAlbum,
        RenameAlbum,
        GetFilesForAlbum,
        UpdateAlbumAddFiles,
        UpdateAlbumRemoveFiles,
        GenerateLink,
        Throwback,
        Offer,
        StyleTransfer,
        Feedback,
        GetFaceFiles,
        GetFaces,
        RemoveFaceFile,
        UpdateFaces,
        GetAccountOptions,
        SetAccountOptions,
        Renratro,
        LoginFail,
        SendOTP,
        VerifyOTP,
        RefreshToken,
        UpdateAccount,
        Nuke,
        SubscriptionCheck,
        UpdateMdn
    }
}
