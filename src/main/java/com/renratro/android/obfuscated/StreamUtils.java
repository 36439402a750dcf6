/*
 * Reads an input stream to its end into a byte array, copying up to 1024 bytes at a time. The
 * stream is left open.
 */
package com.renratro.android.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

	public static byte[] readFully(InputStream inputStream) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int read;
		while ((read = inputStream.read(bytes)) != -1) {
			bos.write(bytes, 0, read);
		}
		return bos.toByteArray();
	}
}
