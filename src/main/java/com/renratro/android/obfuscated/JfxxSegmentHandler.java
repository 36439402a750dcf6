/*
 * Handles JPEG APP0 segments. Each segment whose first four bytes read as "JFXX" gets its own
 * JfxxDirectory in the metadata, holding under tag 5 what readValue(5) returns. Segments shorter
 * than four bytes are skipped. An IOException is recorded as an error on that directory instead of
 * propagating, and the directory is added first, so it is present even when the read fails.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.jpeg.JpegSegmentType;

import java.io.IOException;
import java.util.Collections;

public class JfxxSegmentHandler implements SegmentHandler {

    @Override
    public Iterable<JpegSegmentType> getSegmentTypes() {
        return Collections.singletonList(JpegSegmentType.APP0);
    }

    @Override
    public void readSegments(Iterable<byte[]> segments, ParsedDocument metadata, JpegSegmentType segmentType) {
        for (byte[] segmentBytes : segments) {
            if (segmentBytes.length >= 4 && "JFXX".equals(new String(segmentBytes, 0, 4))) {
                ByteArrayReader reader = new ByteArrayReader(segmentBytes);
                readThumbnail(reader, metadata);
            }
        }

    }

    public void readThumbnail(SegmentReader segmentReader, ParsedDocument metadata) {
        PrintModule jfxxDirectory = new JfxxDirectory();
        metadata.addDirectory(jfxxDirectory);
        try {

            jfxxDirectory.setValue(5, segmentReader.readValue(5));
        } catch (IOException e) {
            jfxxDirectory.addError(e.getMessage());
        }

    }

    public JfxxSegmentHandler() {
    }

}
