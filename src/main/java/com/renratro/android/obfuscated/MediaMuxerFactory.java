/*
 * Creates a MediaMuxer writing to the given file descriptor in the given output format, passing
 * any IOException on to the caller.
 */
package com.renratro.android.obfuscated;

import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaMuxerFactory
{
    public static MediaMuxer createMuxer(FileDescriptor output, int format)
            throws IOException
    {
        return new MediaMuxer(output, format);
    }
}
