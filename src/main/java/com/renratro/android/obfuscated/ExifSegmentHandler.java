/*
 * Reads Exif metadata from JPEG APP1 segments: each segment that starts with the Exif preamble is
 * parsed as TIFF data from just past that preamble, and an ExifTiffHandler writes the results into
 * the given MetadataSink. processTiff does the same for raw TIFF data starting at offset 0. Parse
 * failures are not thrown; their message goes to the handler's error method.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.imaging.tiff.TiffProcessingException;

import java.io.IOException;
import java.util.Collections;

public class ExifSegmentHandler implements SegmentHandler {

	@Override
	public Iterable<JpegSegmentType> getSegmentTypes() {
		return Collections.singletonList(JpegSegmentType.APP1);
	}

	@Override
	public void readJpegSegments(Iterable<byte[]> segments, MetadataSink metadata, JpegSegmentType segmentType) {
		for (byte[] segmentBytes : segments) {
			if (isExifSegment(segmentBytes)) {
				// 6 skips the preamble that isExifSegment checked, so TIFF parsing starts right
				// after it.
				processTiffAtOffset(new ByteArrayReader(segmentBytes), metadata, 6);
			}
		}
	}

	public void processTiff(SegmentReader tiffValue, MetadataSink tiffByteArray) {
		processTiffAtOffset(tiffValue, tiffByteArray, 0);
	}

	public void processTiffAtOffset(SegmentReader fullTiffData, MetadataSink metadata, int tiffHeaderOffset) {
		readTiff(fullTiffData, metadata, tiffHeaderOffset, null);
	}

	public void readTiff(SegmentReader tiffValue, MetadataSink tiffHeaderOffset, int metadata, PrintModule printModule) {
		AbstractTiffHandler handler = new ExifTiffHandler(tiffHeaderOffset, printModule);
		try {
			// The int parameter is the start offset given to the parser; printModule may be null,
			// as processTiffAtOffset passes it.
			new TiffDataParser().parse(tiffValue, handler, metadata);
		} catch (TiffProcessingException tiffException) {
			handler.error("Exception processing TIFF data: " + tiffException.getMessage());
		} catch (IOException e) {
			handler.error("Exception processing TIFF data: " + e.getMessage());
		}
	}

	public static boolean isExifSegment(byte[] segmentBytes) {
		// The segment must start with the 6-byte "Exif\0\0" preamble
		return segmentBytes.length >= 6 && new String(segmentBytes, 0, 6).equals("Exif\0\0");
	}
}
