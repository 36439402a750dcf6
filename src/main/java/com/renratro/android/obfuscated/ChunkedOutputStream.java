package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Bytes already written are never moved; more space means adding a chunk. The write offset inside
 * currentChunk is always count - chunkStart.
 */
public abstract class ChunkedOutputStream extends OutputStream {
    public final List<byte[]> chunks;
    public byte[] currentChunk;
    /**
     * The number of bytes pointed to past chunks, i.e. byte number of the first byte in the current chunk.
     */
    public int chunkStart;
    /**
     * The index of the current chunk.
     */
    public int chunkIndex;
    public boolean allowGrow;
    /**
     * The number of valid bytes in the buffer.
     */
    public int count;

    public ChunkedOutputStream() {
        chunks = new ArrayList<>();
        allowGrow = true;
    }

    @Override
    public void close() throws IOException {
    }

    /**
     * Moves on to the next chunk, reusing one already allocated or allocating a new one
     * large enough for the given total byte count.
     * @param minimum The minimum required byte count.
     */
    public void ensureCapacity(final int minimum) {
        // Chunks already allocated past the current one are reused before a new one is allocated.
        if (chunkIndex < chunks.size() - 1) {
            chunkStart += currentChunk.length;
            currentChunk = chunks.get(++chunkIndex);
            return;
        }
        int capacity;
        if (currentChunk == null) {
            chunkStart = 0;
            capacity = minimum;
        } else {
            // A new chunk is twice the last one, or larger if one write needs it. Example: a
            // 16-byte chunk, chunkStart 0 and minimum 40 give max(32, 40) = 40.
            final int newCapacity = currentChunk.length << 1;
            capacity = Math.max(newCapacity, minimum - chunkStart);
            // chunkStart moves only after capacity is computed, because minimum - chunkStart needs
            // the old start.
            chunkStart += currentChunk.length;
        }
        chunkIndex++;
        currentChunk = JsonWriter2.newByteArray(capacity);
        chunks.add(currentChunk);
    }

    /**
     * Copies the current buffer to a new array. When converting the output stream to a byte array,
     * note that this array may be one only exactly as large as the valid byte count.
     * Its size will not reflect the buffer size.
     * @return A new array containing the current stream output.
     */
    public byte[] toByteArray() {
        // A count of 0 returns a shared empty array instead of allocating.
        if (count == 0) {
            return JsonWriter2.EMPTY_BYTE_ARRAY;
        }
        int valid = count;
        byte[] copy = JsonWriter2.newByteArray(count);
        int offset = 0;
        for (byte[] chunk : chunks) {
            // The last chunk may be only partly filled, so copying stops once count bytes are
            // taken.
            final int toCopy = Math.min(chunk.length, valid);
            System.arraycopy(chunk, 0, copy, offset, toCopy);
            offset += toCopy;
            valid -= toCopy;
            if (valid == 0) {
                break;
            }
        }
        return copy;
    }

    /**
     * @return The buffer as an array of bytes.
     */
    public abstract byte[] getBuffer();

    /**
     * Writes a byte to the output.
     */
    public void writeByte(final int datum) {
        // An offset equal to the chunk length means the current chunk is full.
        int offset = count - chunkStart;
        if (offset == currentChunk.length) {
            // The first write requires currentChunk to be set already.
            ensureCapacity(count + 1);
            offset = 0;
        }
        currentChunk[offset] = (byte) datum;
        ++count;
    }

    public void writeBytes(final byte[] data, final int offset, final int size) {
        int pos = count;
        final int limit = count + size;
        // First, compute how much capacity is in the first chunk
        int available = currentChunk.length - (count - chunkStart);
        int left = size;
        while (left > 0) {
            final int toCopy = Math.min(left, available);
            // The source position is offset + (size - left), which is where the bytes not yet
            // copied begin.
            System.arraycopy(data, offset + size - left, currentChunk, pos - chunkStart, toCopy);
            left -= toCopy;
            pos += toCopy;
            available -= toCopy;
            if (left > 0) {
                ensureCapacity(limit);
                available = currentChunk.length;
            }
        }
        // count is updated once at the end; pos only tracks the chunk position during the copy.
        count = limit;
    }

    @Deprecated
    @Override
    public String toString() {
        return new String(getBuffer(), Charset.defaultCharset());
    }
}
