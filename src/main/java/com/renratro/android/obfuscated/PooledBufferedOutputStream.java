package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Similar to the {@link java.io.BufferedOutputStream} with some differences such as used @{@link TypedStore} as a pool to get buffer.
 */
public final class PooledBufferedOutputStream extends OutputStream {
    /**
     * The internal buffer of the stream.
     */
    public byte[] buffer;

    /**
     * The pool with buffers
     */
    public TypedStore pool;

    /**
     * The output stream to write in.
     */
    @NonNull
    public final OutputStream out;

    /**
     * Index of the cursor in the buffer.
     */
    public int count;


    public PooledBufferedOutputStream(@NonNull OutputStream out, @NonNull TypedStore pool) {
        this(out, pool, 1024 * 64);
    }

    @VisibleForTesting
    public PooledBufferedOutputStream(@NonNull OutputStream out, TypedStore pool, int size) {
        this.out = out;
        this.pool = pool;
        buffer = pool.findById(size, byte[].class);
    }

    public final void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
    }

    public final void flushIfFull() throws IOException {
        if (count == buffer.length) {
            flushBuffer();
        }
    }

    @Override
    public void write(int b) throws IOException {
        buffer[count++] = (byte) b;
        flushIfFull();
    }

    @Override
    public void write(@NonNull byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) throws IOException {
        int srcPos = 0;
        do {
            int numberOfBytes = len - srcPos;
            final int bufferOffset = off + srcPos;

            // If the user is writing a large buffer at once, bypass buffer.
            if (count == 0 && numberOfBytes >= buffer.length) {
                out.write(b, bufferOffset, numberOfBytes);
                return;
            }
            int amountLeftInBuffer = buffer.length - count;
            numberOfBytes = Math.min(numberOfBytes, amountLeftInBuffer);
            System.arraycopy(b, bufferOffset, buffer, count, numberOfBytes);
            count += numberOfBytes;
            srcPos += numberOfBytes;
            flushIfFull();
        } while (srcPos < len);
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        out.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } finally {
            out.close();
        }
        release();
    }

    public final void release() {
        if (buffer != null) {
            pool.addItem(buffer);
            buffer = null;
        }
    }
}
