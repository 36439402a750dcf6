package com.renratro.android.obfuscated;

/**
 * The version of an asset kept under an older id; BaseAsset appends it to the id as
 * "-v{major}_{minor}_{patch}".
 */
public class LegacyVersion {
    public final int major;
    public final int minor;
    public final int patch;

    public LegacyVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
}
