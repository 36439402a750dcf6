/*
 * Appends bytes, big-endian integers and length-prefixed strings to a growable byte array, with
 * position marking the next write. Each put method grows the array through ensureCapacity when
 * position plus its size would pass the end, then writes, advances position and returns this so
 * calls can chain. putUtf8 copies ASCII straight in and hands the rest of the string to
 * putUtf8Body, which fixes the two-byte length already written.
 */
package com.renratro.android.obfuscated;

public class BufferWriter {
    /**
     * Only indices below position hold written data.
     */
    public byte[] buffer;
    public int position;

    public BufferWriter() {
        this(64);
    }

    public BufferWriter(int capacity) {
        this.buffer = new byte[capacity];
    }

    /**
     * Doubles the length, or grows to exactly position plus extraSpaceNeeded when doubling falls
     * short: length 4, position 4 and a need of 10 give 14 rather than 8. Only the first position
     * bytes are copied.
     */
    public final void ensureCapacity(int extraSpaceNeeded) {
        int newCapacity = this.buffer.length * 2;

        if (newCapacity <= this.position + extraSpaceNeeded) {
            newCapacity = this.position + extraSpaceNeeded;
        }

        byte[] newBuffer = new byte[newCapacity];
        System.arraycopy(this.buffer, 0, newBuffer, 0, this.position);
        this.buffer = newBuffer;
    }

    public BufferWriter putByte(int value) {
        int endPosition = position + 1;

        if (endPosition > buffer.length) {
            ensureCapacity(1);
        }

        buffer[position] = (byte) value;
        this.position = endPosition;
        return this;
    }
    public BufferWriter putBytes(byte[] values, int offset, int length) {
        if (position + length > buffer.length) {
            ensureCapacity(length);
        }
        // With null values the length bytes are reserved but not written.
        if (values != null) {
            System.arraycopy(values, offset, buffer, position, length);
        }
        position += length;
        return this;
    }

    public BufferWriter putTwoBytes(int firstValue, int secondValue) {
        int endPosition = position + 2;
        if (endPosition > buffer.length) {
            ensureCapacity(2);
        }

        buffer[position] = (byte) firstValue;
        buffer[position + 1] = (byte) secondValue;
        this.position = endPosition;
        return this;
    }
    public BufferWriter putByteAndShort(int byteValue, int shortValue) {
        int endPosition = position + 3;
        if (endPosition > buffer.length) {
            ensureCapacity(3);
        }

        buffer[position] = (byte)byteValue;
        buffer[position + 1] = (byte)(shortValue >> 8);
        buffer[position + 2] = (byte)shortValue;
        this.position = endPosition;
        return this;
    }


    /**
     * Big-endian: 0x01020304 becomes 01 02 03 04, and each cast keeps the low eight bits.
     */
    public BufferWriter putInt(int value) {
        int endPosition = position + 4;
        if (endPosition > buffer.length) {
            ensureCapacity(4);
        }

        buffer[position] = (byte)(value >> 24);
        buffer[position + 1] = (byte)(value >> 16);
        buffer[position + 2] = (byte)(value >> 8);
        buffer[position + 3] = (byte)value;
        this.position = endPosition;
        return this;
    }
    public BufferWriter putLong(long value) {
        int endPosition = position + 8;
        if (endPosition > buffer.length) {
            ensureCapacity(8);
        }
        // The upper 32 bits go first, then the lower 32, each with the most significant byte
        // first.
        buffer[position] = (byte)((int)(value >> 32) >> 24);
        buffer[position + 1] = (byte)((int)(value >> 32) >> 16);
        buffer[position + 2] = (byte)((int)(value >> 32) >> 8);
        buffer[position + 3] = (byte)(int)(value >> 32);
        buffer[position + 4] = (byte)((int)value >> 24);
        buffer[position + 5] = (byte)((int)value >> 16);
        buffer[position + 6] = (byte)((int)value >> 8);
        buffer[position + 7] = (byte)(int)value;
        this.position = endPosition;
        return this;
    }

    public BufferWriter putShort(int value) {
        int endPosition = position + 2;
        if (endPosition > buffer.length) {
            ensureCapacity(2);
        }
        buffer[position] = (byte)(value >> 8);
        buffer[position + 1] = (byte)value;
        this.position = endPosition;
        return this;
    }

    public BufferWriter putUtf8(String value) {
        int encodedLength = value.length();
        // This checks the char count, which is a lower bound on the encoded size; putUtf8Body
        // checks the real byte count.
        if (encodedLength > 65535) {
            throw new IllegalArgumentException();
        }

        // Reserves the prefix plus one byte per char, which is enough when the whole string is
        // ASCII.
        int endPosition = position + 2 + encodedLength;
        if (endPosition > this.buffer.length) {
            ensureCapacity(2 + encodedLength);
        }

        int position = this.position;
        buffer[position++] = (byte)(encodedLength >> 8);
        buffer[position++] = (byte)encodedLength;

        int charIndex = 0;
        for (; charIndex < encodedLength; ++charIndex) {
              char charValue = value.charAt(charIndex);
              // Zero and chars above 127 need two or three bytes, so encoding switches to
              // putUtf8Body.
              if (charValue >= 1 && charValue <= 127) {
                  buffer[position++] = (byte)charValue;
              } else {
                  // Stored first because putUtf8Body finds the prefix from position and charIndex;
                  // for "aé" one byte is written, so the prefix lies at position minus 1 minus 2.
                  this.position = position;
                  return putUtf8Body(value, charIndex, 65535);
              }
        }

        this.position = position;
        return this;
    }

    public BufferWriter putUtf8Body(String value, int charIndex, int maxByteCount) {
        int charCount = value.length();

        // Starts at charIndex because those chars were already written as one byte each; "aé" from
        // index 1 gives 1 + 2 = 3.
        int encodedLength = charIndex;

        for (int countIndex = charIndex; countIndex < charCount; ++countIndex) {
            char charValue = value.charAt(countIndex);
            if (charValue >= 1 && charValue <= 127) {
                ++encodedLength;
            } else if (charValue <= 2047) {
                encodedLength += 2;
            } else {
                encodedLength += 3;
            }
        }
        if (encodedLength > maxByteCount) {
            throw new IllegalArgumentException();
        }

        // The prefix sits two bytes before the charIndex bytes already written; a negative offset
        // leaves it unpatched.
        int lengthOffset = position - charIndex - 2;
        if (lengthOffset >= 0) {
            this.buffer[lengthOffset] = (byte) (encodedLength >> 8);
            this.buffer[lengthOffset + 1] = (byte) encodedLength;
        }

        // Only encodedLength minus charIndex bytes remain to be written.
        if (position + encodedLength - charIndex > this.buffer.length) {
            this.ensureCapacity(encodedLength - charIndex);
        }

        int position = this.position;

        while (charIndex < charCount) {
            char charValue = value.charAt(charIndex);
            if (charValue >= 1 && charValue <= 127) {
                this.buffer[position++] = (byte) charValue;
            } else if (charValue <= 2047) {
                this.buffer[position++] = (byte) ((charValue >> 6 & 31) | 192);
                this.buffer[position++] = (byte) ((charValue & 63) | 128);
            } else {
                this.buffer[position++] = (byte) ((charValue >> 12 & 15) | 224);
                this.buffer[position++] = (byte) ((charValue >> 6 & 63) | 128);
                this.buffer[position++] = (byte) ((charValue & 63) | 128);
            }

            ++charIndex;
        }

        this.position = position;
        return this;
    }

}
