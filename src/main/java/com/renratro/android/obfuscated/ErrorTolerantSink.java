/*
 * Wraps an Okio sink so that the first IOException from the delegate is caught and passed to
 * onError instead of being thrown. After that, writes are consumed and dropped, and flush and
 * close do nothing.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public class ErrorTolerantSink extends ForwardingSink {

	public boolean failed;

	public ErrorTolerantSink(Sink delegate) {
		super(delegate);
	}

	@Override
	public void write(Buffer source, long byteCount) throws IOException {
		if (failed) {
			// Discard the bytes once the delegate has failed.
			source.M(byteCount);
			return;
		}
		try {
			super.write(source, byteCount);
		} catch (IOException e) {
			// Once failed is set, later write, flush and close calls never reach the delegate, so
			// onError runs at most once per sink.
			failed = true;
			onError(e);
		}
	}

	@Override
	public void flush() throws IOException {
		if (failed) {
			return;
		}
		try {
			super.flush();
		} catch (IOException e) {
			failed = true;
			onError(e);
		}
	}

	@Override
	public void close() throws IOException {
		if (failed) {
			return;
		}
		try {
			super.close();
		} catch (IOException e) {
			failed = true;
			onError(e);
		}
	}

	// Called when the delegate throws; does nothing by default.
	public void onError(IOException e) {
	}
}
