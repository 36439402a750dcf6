/*
 * Identifies a RIFF container from its first 12 bytes. Bytes 0 to 3 must read RIFF, and bytes 8 to
 * 11 select WAV, AVI or WebP; any other value gives generic RIFF.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.FileType;

public class RiffFileTypeDetector implements FileTypeDetector {

    @Override
    public FileType detectType(byte[] bytes) {
        String riffType = new String(bytes, 0, 4);

        if (!riffType.equals("RIFF")) {
            return FileType.Unknown;
        }

        String waveType = new String(bytes, 8, 4);

        if (waveType.equals("WAVE")) {
            return FileType.Wav;
        }

        if (waveType.equals("AVI ")) {
            return FileType.Avi;
        }

        if (waveType.equals("WEBP")) {
            return FileType.WebP;
        }

        return FileType.Riff;
    }

    @Override
    public int getHeaderLength() {
        return 12;
    }

}
