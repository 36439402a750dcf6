package com.renratro.android.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the video appended to a motion photo: an MP4 whose "ftyp" box follows the image data.
 * The result is the video's length in bytes counted from the end of the file (the form the XMP
 * MicroVideoOffset uses), as text, or null when the file holds no such video.
 */
public final class MotionPhotoParser {
    private static final byte[] FTYP = {'f', 't', 'y', 'p'};

    private MotionPhotoParser() {
    }

    /** Reads and closes stream. */
    public static String parse(InputStream stream) throws IOException {
        byte[] data;
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            data = out.toByteArray();
        }
        // The box size takes the 4 bytes before "ftyp"; starting at 8 skips the image's own header.
        for (int i = 8; i + FTYP.length <= data.length; i++) {
            if (data[i] == FTYP[0] && data[i + 1] == FTYP[1] && data[i + 2] == FTYP[2] && data[i + 3] == FTYP[3]) {
                int videoStart = i - 4;
                return String.valueOf(data.length - videoStart);
            }
        }
        return null;
    }
}
