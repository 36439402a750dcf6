/*
 * Maps each action constant to a fixed string that toString returns instead of the constant's
 * name. The two often differ, so code that logs an action gets the string, while name(), valueOf
 * and switch statements still work on the identifier.
 */
package com.renratro.android.mediabackup.vault.analytics;

public enum UIEventAction {
    ActionShare("Share"),
    ActionSave("Save"),
    ActionPlayVideo("PlayVideo"),
    DeviceDelete("DeviceDelete"),
    CloudTrash("CloudTrash"),
    DeleteAnyways("DeleteAnyways"),
    DeleteAnywaysCancel("DeleteAnywaysCancel"),
    DeviceAndCloudTrash("DeviceAndCloudTrash"),
    PinchToZoomOut("PinchToZoomOut"),
    PinchToZoomIn("PinchToZoomIn"),
    Button("Button"),
    Link("Link"),
    SaveCancel("SaveCancel"),
    ShareCancel("ShareCancel"),
    ActionEdit("Edit"),
    ActionEditSuccess("EditSuccess"),
    FastScroll("FastScroll"),
    Favorites("Favorites"),
    UnFavorites("UnFavorites"),
    /**
     * toString gives "AlbumUpdatedFilesAdded", not "AlbumFilesAdded".
     * valueOf("AlbumUpdatedFilesAdded") would throw IllegalArgumentException because the lookup is
     * by constant name.
     */
    AlbumFilesAdded("AlbumUpdatedFilesAdded"),
    AlbumCreated("AlbumCreated"),
    AlbumAlbumRenamed("AlbumUpdatedAlbumRenamed"),
    AlbumFilesRemoved("AlbumUpdatedFilesRemoved"),
    AlbumAlbumDeleted("AlbumUpdatedAlbumDeleted"),
    Remove("Remove"),
    LinkGenerated("LinkGenerated"),
    VideoGenerated("VideoGenerated"),
    Replay("Replay"),
    Cancelled("Cancelled"),
    ActionPlayPhoto("PlayMotionPhoto"),
    ActionPlayLivePhoto("PlayLivePhoto"),
    ThumbnailSelected("ThumbnailSelected"),
    FeedbackCancelled("FeedbackCancelled"),
    FeedbackSubmitted("FeedbackSubmitted"),
    OriginalImageShown("OriginalImageShown"),
    WeeklyGoalComplete("WeeklyGoalComplete"),
    SearchBarSelected("SearchBarSelected"),
    SearchEntered("SearchEntered"),
    SearchCancel("SearchCancel"),
    PhotoSelected("PhotoSelected"),
    FullCloudBackupDocumentsCancelled("FullCloudBackupDocumentsCancelled"),
    FullCloudBackupDocumentsPreviewDismissed("FullCloudBackupDocumentsPreviewDismissed"),
    EnteredEmail("EnteredEmail"),
    EnteredMDN("EnteredMDN"),
    EnteredOTP("EnteredOTP"),
    EmailSelectedFromHint("EmailSelectedFromHint"),
    MDNSelectedFromHint("MDNSelectedFromHint"),
    BackupStatusIndicatorToolTipDismissed("BackupStatusIndicatorToolTipDismissed"),
    BackToGallery("BackToGallery");

    /**
     * Set once per constant in the constructor and final, so each constant's text cannot change at
     * run time.
     */
    private final String mAction;

    UIEventAction(String action) {
        mAction = action;
    }

    /**
     * Returns the stored text; for example ActionShare gives "Share" and ActionPlayPhoto gives
     * "PlayMotionPhoto".
     */
    @Override
    public String toString() {
        return mAction;
    }
}
