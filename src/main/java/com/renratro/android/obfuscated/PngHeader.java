package com.renratro.android.obfuscated;

import com.drew.imaging.png.PngProcessingException;

import java.io.IOException;

/**
 * Holds the fields of a PNG IHDR chunk, parsed once in the constructor.
 */
public class PngHeader {

    public final int width;
    public final int height;
    public final byte bitDepth;
    public final ColorTypeEnum colorType;
    public final byte compressionMethod;
    public final byte filterMethod;
    public final byte interlaceMethod;

    public PngHeader(byte[] header) throws PngProcessingException {

        // 13 bytes: two 4-byte sizes plus five 1-byte fields.
        if (header.length != 13) {
            throw new PngProcessingException("PNG header chunk must have 13 data bytes");
        }

        /* IHDR chunk layout
         *
         *      4 bytes - Width
         *      4 bytes - Height
         *      1 byte  - Bit Depth
         *      1 byte  - Color Type
         *      1 byte  - Compression Method
         *      1 byte  - Filter Method
         *      1 byte  - Interlace Method
         */
        EndianAwareReader reader = new ByteReader(header);
        try {
            // The read order must follow the layout above. Width and height are 4-byte integers,
            // which PNG stores big-endian.
            this.width = reader.readInt();
            this.height = reader.readInt();
            this.bitDepth = reader.readByte();
            // Only the color type is mapped through ColorTypeEnum; the other single bytes are kept
            // raw.
            this.colorType = ColorTypeEnum.fromValue(reader.readByte());
            this.compressionMethod = reader.readByte();
            this.filterMethod = reader.readByte();
            this.interlaceMethod = reader.readByte();
        } catch (IOException ex) {
            // Read failures are rethrown as PngProcessingException, so callers deal with a single
            // exception type.
            throw new PngProcessingException(ex);
        }
    }

    /**
     * Returns the number of bits used per pixel (or per sample, if a palette is in use).
     */
    public byte getBitDepth() {
        return this.bitDepth;
    }

    public ColorTypeEnum getColorType() {
        return this.colorType;
    }

    public byte getCompressionMethod() { return this.compressionMethod; }

    public byte getFilterMethod() {
        return this.filterMethod;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public byte getInterlaceMethod() {
        return this.interlaceMethod;
    }
}
