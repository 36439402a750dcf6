/*
 * Handles APP0 segments: each segment whose first four bytes spell JFIF is wrapped in an ih reader
 * and passed to writeHeader. writeHeader adds a new rN directory to the parsed document and fills
 * six integer tags read at fixed byte offsets; a read failure is recorded on that directory as an
 * error.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.jpeg.JpegSegmentType;

import java.io.IOException;
import java.util.Collections;

public class JfifHandler implements SegmentHandler {
    @Override
    public Iterable<JpegSegmentType> getSupportedTypes() {
        return Collections.singletonList(JpegSegmentType.APP0);
    }

    @Override
    public void processSegments(Iterable<byte[]> segments, ParsedDocument parsedDocument, JpegSegmentType segmentType) {
        // Segments not starting with JFIF are ignored; the length check keeps the four-byte string
        // read inside short segments.
        for (byte[] segmentBytes : segments) {
            // JFIF APP0
            if (segmentBytes.length >= 4 && "JFIF".equals(new String(segmentBytes,0,4))) {
                ih byteArrayReader = new ih(segmentBytes);
                writeHeader(byteArrayReader, parsedDocument);
            }
        }
    }

    public void writeHeader(SegmentReader reader, ParsedDocument parsedDocument)
    {
        PrintModule directory = new rN();
        // The directory is added before any read, so it stays in the document even when reading
        // fails partway.
        parsedDocument.addDirectory(directory);

        try {
            // Each tag id equals the byte offset it is read from; offsets 5, 8 and 10 are read
            // signed, the rest unsigned.
            directory.setInt(5, reader.readShort(5));
            directory.setInt(7, reader.readUnsignedShort(7));
            directory.setInt(8, reader.readShort(8));
            directory.setInt(10, reader.readShort(10));
            directory.setInt(12, reader.readUnsignedShort(12));
            directory.setInt(13, reader.readUnsignedShort(13));
        } catch (IOException e) {
            directory.addError(e.getMessage());
        }
    }

}
