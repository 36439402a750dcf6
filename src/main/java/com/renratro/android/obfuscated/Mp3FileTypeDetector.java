/*
 * Recognises an MP3 stream from its first three bytes. All bits of the first byte and the top
 * three of the second must be set, and three further bit fields must avoid the rejected values;
 * anything else is Unknown.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.FileType;

public class Mp3FileTypeDetector implements FileHeaderChecker {

    @Override
    public FileType detect(byte[] bytes) {
        if ((bytes[0] & 255) == 255 && (bytes[1] & 224) == 224) {
            if ((bytes[1] >> 3 & 3) == 1) {
                return FileType.Unknown;
            } else if ((bytes[1] >> 1 & 3) == 0) {
                return FileType.Unknown;
            } else if ((bytes[2] >> 4 & 15) == 15) {
                return FileType.Unknown;
            } else {
                return FileType.Mp3;
            }
        } else {
            return FileType.Unknown;
        }
    }
    
    @Override
    public int getMinimumHeaderLength() {
        // detect reads bytes[0] to bytes[2], so callers must pass at least this many bytes.
        return 3;
    }
}
