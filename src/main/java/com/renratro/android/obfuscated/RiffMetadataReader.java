/*
 * Parses a RIFF stream with RiffReader over a BoxReader, collecting results through
 * RiffMetadataHandler into a new MetadataSink, which it returns.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.riff.RiffProcessingException;

import java.io.IOException;
import java.io.InputStream;

public class RiffMetadataReader {
    public static MetadataSink read(InputStream input) throws IOException, RiffProcessingException {
        MetadataSink sink = new MetadataSink();
        new RiffReader().process(new BoxReader(input), new RiffMetadataHandler(sink));
        return sink;
    }
}
