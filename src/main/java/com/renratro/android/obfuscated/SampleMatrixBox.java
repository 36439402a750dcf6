package com.renratro.android.obfuscated;

import java.io.IOException;

/**
 * The Sample Matrix Box specifies a transformation matrix for video samples,
 * similar to the ‘tkhd’ box.
 *
 */
public class SampleMatrixBox extends FullBox {
	public int version;
	public int[] matrix;

	public SampleMatrixBox(DataReader reader, BoxHeader2 boxHeader) throws IOException {
		super(reader, boxHeader);
		// Read after the FullBox header. It and the three matrix values are each unsigned 16-bit,
		// from 0 to 65535.
		version = reader.readUnsignedShort();

		matrix = new int[3];
		matrix[0] = reader.readUnsignedShort();
		matrix[1] = reader.readUnsignedShort();
		matrix[2] = reader.readUnsignedShort();
	}

	@Override
	public void applyTo(AtomWriter m) {
		m.putIntArray(12, matrix);
		m.putInt(11, version);
	}
}
