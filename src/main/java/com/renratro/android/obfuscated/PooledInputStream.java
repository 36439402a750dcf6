/*
 * Reusable InputStream wrapper kept in a static queue. obtain takes a pooled instance or makes a
 * new one and attaches a stream, and every call forwards to that stream. release detaches the
 * stream and puts the wrapper back in the pool. Callers should check getException after reading
 * and before release, since release clears it.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

// Read and skip errors are stored instead of thrown; see getException().
public class PooledInputStream extends InputStream {
    public static final Queue<PooledInputStream> pool = QueueUtils.createQueue(0);
    public IOException exception;
    public InputStream stream;

    @NonNull
    public static PooledInputStream obtain(@NonNull InputStream inputStream) {
        PooledInputStream poll;
        synchronized (pool) {
            // obtain and release both lock the queue itself, so threads can share the pool.
            poll = pool.poll();
        }
        if (poll == null) {
            poll = new PooledInputStream();
        }
        poll.setStream(inputStream);
        return poll;
    }

    @Override
    public int available() throws IOException {
        return this.stream.available();
    }

    @Nullable
    public IOException getException() {
        return this.exception;
    }

    public void setStream(@NonNull InputStream inputStream) {
        this.stream = inputStream;
    }

    @Override
    public void close() throws IOException {
        // This closes the wrapped stream but does not return the wrapper to the pool, and release
        // in turn does not close the stream.
        this.stream.close();
    }

    @Override
    public void mark(int i) {
        this.stream.mark(i);
    }

    @Override
    public boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public int read() {
        try {
            return this.stream.read();
        } catch (IOException e) {
            // The error stays recorded until release, even if later reads succeed, and the -1
            // looks the same as a normal end of stream.
            this.exception = e;
            return -1;
        }
    }

    public void release() {
        this.exception = null;
        // Once the stream is null, any further call on this instance throws NullPointerException
        // until obtain hands it out again, so the caller must drop its reference.
        this.stream = null;
        synchronized (pool) {
            pool.offer(this);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        this.stream.reset();
    }

    @Override
    public long skip(long j) {
        try {
            return this.stream.skip(j);
        } catch (IOException e) {
            this.exception = e;
            // A failed skip reports 0, the same as skipping nothing.
            return 0;
        }
    }

    @Override
    public int read(byte[] bArr) {
        try {
            return this.stream.read(bArr);
        } catch (IOException e) {
            this.exception = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] bArr, int i, int i2) {
        try {
            return this.stream.read(bArr, i, i2);
        } catch (IOException e) {
            this.exception = e;
            return -1;
        }
    }
}
