package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * String resources the backup uses to tag posted files.
 */
public final class SyncStrings {
    public static final int focalLengthTag = R.string.selfie_tag_name;
    public static final int defaultFolderName = R.string.gallery_folder_name;
    public static final int favoriteTag = R.string.explore_tag_favorites;
    public static final int motionPhotoTag = R.string.motion_photo_tag;
}
