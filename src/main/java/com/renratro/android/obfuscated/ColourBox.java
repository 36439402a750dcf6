/*
 * Parses a colour information box. It reads a four-character subtype after the inherited header,
 * and that subtype decides what follows. For nclx it reads three 16-bit codes and a range flag.
 * For rICC and prof it reads the remaining bytes and passes them to the ICC profile parser, which
 * writes into the shared document. Any other subtype leaves every field at zero.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

/**
 * A Colour Information Box is used to signal the colourimetric properties of an
 * image to systems using that information.
 *
 */
public class ColourBox extends BoxHeader {
	public String type2;
	public int colourPrimaries;
	public int transferCharacteristics;
	public int matrixCoefficients;
	public int fullRange;

	public ColourBox(DataReader reader, BoxHeader boxHeader, ParsedDocument document) throws IOException {
		super(boxHeader);

		type2 = reader.readDefaultString(4);
		if (type2.equals("nclx")) {
			colourPrimaries = reader.readUnsignedShort();
			transferCharacteristics = reader.readUnsignedShort();
			matrixCoefficients = reader.readUnsignedShort();
			// Keeps only the top bit of the byte, so 0x80 or 0xFF gives 1 and 0x7F gives 0.
			fullRange = (reader.readUnsignedByte() & 0x80) >> 7;
		}
		else if (type2.equals("rICC")) {
			byte[] bytes = reader.readRawBytes(profileLength());
			IccProfileParser parser = new IccProfileParser();
			parser.extract(new ByteArrayReader(bytes), document);
		}
		else if (type2.equals("prof")) {
			byte[] bytes = reader.readRawBytes(profileLength());
			IccProfileParser parser = new IccProfileParser();
			parser.extract(new ByteArrayReader(bytes), document);
		}
	}

	private int profileLength() throws IOException {
		long length = size - 12;
		if (length < 0 || length > Integer.MAX_VALUE) {
			throw new IOException("Invalid colour box size: " + size);
		}
		return (int) length;
	}

	@Override
	public void accept(BoxVisitor visitor) {
	}
}
