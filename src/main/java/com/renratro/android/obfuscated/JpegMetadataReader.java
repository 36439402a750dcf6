package com.renratro.android.obfuscated;

import com.drew.imaging.jpeg.JpegProcessingException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Locates the JPEG start-of-image marker in a stream and parses the stream from there.
 *
 * @see ParsedDocument
 */
public class JpegMetadataReader
{

    public static ParsedDocument readMetadata(InputStream in) throws JpegProcessingException, IOException
    {
        if (!in.markSupported()) {
            throw new IOException("Stream must support mark/reset");
        }

        // establish where the JPEG SOI marker is located
        // the marker isn't necessarily at the start of the stream
        final int BUFFER_SIZE = 512;

        // The mark limit equals the buffer size, so reset() stays valid after reading up to 512
        // bytes.
        in.mark(BUFFER_SIZE);

        byte[] buffer = new byte[BUFFER_SIZE];
        int read = in.read(buffer);

        if (read == -1) {
            throw new IOException("Stream is empty");
        }

        in.reset();

        // Looks for FF D8 FF inside the bytes read, stopping early so offset + 2 stays in range.
        // With no match, parsing starts at the stream's beginning.
        for (int offset = 0; offset < read - 2; offset++) {
            if (buffer[offset] == (byte)0xFF &&
                    buffer[offset + 1] == (byte)0xD8 &&
                    buffer[offset + 2] == (byte)0xFF) {
                // A short skip counts as failure rather than being retried.
                if (in.skip(offset) == offset) {
                    break;
                } else {
                    throw new IOException("Skipping stream bytes failed");
                }
            }
        }

        return JpegParser.parse(in);
    }


}
