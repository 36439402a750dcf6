package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This input stream wraps another input stream and counts the number of bytes
 * read from it.  If at any point the number of bytes read is detected to be
 * insufficient (that is, if the final <code>read()</code> returns -1 before the
 * number of bytes read equals the expected length), an IOException is thrown.
 */
public final class LengthCheckingInputStream extends FilterInputStream {

	public final long expectedLength;
	public int bytesRead;

	public LengthCheckingInputStream(@NonNull InputStream in, long expectedLength) {
		super(in);
		this.expectedLength = expectedLength;
	}

	@NonNull
	public static InputStream wrap(@NonNull InputStream in, long expectedLength) {
		return new LengthCheckingInputStream(in, expectedLength);
	}

	public final int updateCount(int bytesNowRead) throws IOException {
		if (bytesNowRead >= 0) {
			bytesRead += bytesNowRead;
		} else {
			long bytesLeft = expectedLength - bytesRead;
			if (bytesLeft > 0) {
				throw new IOException("Failed to read all expected data, expected: " + expectedLength + ", but read: " + bytesRead);
			}
		}
		return bytesNowRead;
	}

	@Override
	public synchronized int available() throws IOException {
		long remainingToRead = (expectedLength - bytesRead);
		int fromBackingStream = in.available();
		return (int) Math.max(remainingToRead, fromBackingStream);
	}

	@Override
	public synchronized int read() throws IOException {
		int read = super.read();
		updateCount(read >= 0 ? 1 : -1);
		return read;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		return updateCount(super.read(b, off, len));
	}
}
