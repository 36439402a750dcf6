package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.att.R;

/** Bool resources that switch media features on. */
public final class FeatureFlags {
    /** Live photos (photos with an embedded video) are played as videos. */
    public static final int livePhotoEnabled = R.bool.feature_live_photo;
    /** The embedded video offset of motion photos is read when scanning. */
    public static final int microVideoEnabled = R.bool.feature_micro_video;

    private FeatureFlags() {
    }
}
