/*
 * Collects written bytes in an inherited growing buffer. It adds bounds checks before passing
 * array writes to writeBytes, and passes single bytes to writeByte. Instances come either from the
 * Builder, which takes its initial capacity from getBufferSize, or from the deprecated
 * constructors, which default to 1024.
 */
package com.renratro.android.obfuscated;

/**
 * Output stream that grows as bytes are written to it.
 */
public final class ExpandableByteArrayOutputStream extends ChunkedOutputStream {

    /**
     * @return The bytes written so far, as returned by {@link #toByteArray()}.
     */
    @Override
    public byte[] getBuffer() {
        return toByteArray();
    }

    @Override
    public void write(byte[] buf, int offset, int length) {
        // The last test catches int overflow: offset 10 with length Integer.MAX_VALUE sums to a
        // negative number and is rejected.
        if (offset < 0 || offset > buf.length
                || length < 0 || (offset + length) > buf.length
                || (offset + length) < 0) {
            throw new IndexOutOfBoundsException(String.format("offset=%,d, length=%,d", offset, length));
        }
        // A zero-length write returns without touching the buffer.
        if (length == 0) {
            return;
        }

        writeBytes(buf, offset, length);
    }

    @Override
    public void write(int b) {
        writeByte(b);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends AbstractStreamBuilder<ExpandableByteArrayOutputStream, Builder> {
        @Override
        public ExpandableByteArrayOutputStream get() {
            // Goes through the deprecated int constructor, so a negative builder size fails the
            // same way.
            return new ExpandableByteArrayOutputStream(getBufferSize());
        }
    }

    /**
     * @deprecated use {@link #newBuilder()} instead
     */
    @Deprecated
    public ExpandableByteArrayOutputStream() {
        this(1024);
    }

    /**
     * @deprecated use {@link #newBuilder()} instead
     */
    @Deprecated
    public ExpandableByteArrayOutputStream(int initialCapacity) {
        // Zero is accepted; only negative sizes are rejected, and before any capacity is reserved.
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Negative initial size: " + initialCapacity);
        }
        ensureCapacity(initialCapacity);
    }
}
