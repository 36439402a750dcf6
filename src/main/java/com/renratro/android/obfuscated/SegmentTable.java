/*
 * Parses a box body into a table of entries kept sorted by absolute offset. The constructor reads
 * two flag bytes that set the key and value widths, offset format and tag mode, then reads each
 * segment's header followed by its rows, and each row becomes an Entry. The box version decides
 * whether counts and keys are 16 or 32 bits wide and whether the mode, per-segment flag and
 * per-row tag are present. readValue performs every variable-width read.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Reads a table of segment entries from a box, kept sorted by offset.
 */
public class SegmentTable extends BaseSegment {
    /**
     * Number of segments read from the header; it stays 0 for a version above 2, so no segments
     * are parsed.
     */
    public long segmentCount;

    /**
     * One row of the table: the key of its segment, an optional tag, its absolute offset and a
     * length.
     */
    public static class Entry {
        public long key;
        public Long tag;
        // base offset of the segment plus the key offset read for this entry
        public long offset;
        public long length;

        public Entry(long key, Long tag, long offset, long length) {
            this.key = key;
            this.tag = tag;
            this.offset = offset;
            this.length = length;
        }

        public long getKey() {
            return key;
        }

        public long getOffset() {
            return offset;
        }

        public long getLength() {
            return length;
        }
    }

    /**
     * keyBits and valueBits are width codes for readValue, where 1, 2, 4 and 8 read that many
     * bytes.
     */
    public int keyBits;
    public int valueBits;
    public int format;
    public int mode;

    /**
     * These fields hold the values of the last segment parsed and are overwritten for each one.
     */
    public long key;
    public long baseOffset;
    public int rowCount;
    public int valueCount;
    public int flag;

    public SortedSet<Entry> entries;

    /**
     * Creates a new instance of the class
     *
     * @param reader      the reader to parse the box data from
     * @param boxInfo     the parsed info for the box
     * @throws java.io.IOException if the reader has issues creating the metadata from the provided input stream
     */
    public SegmentTable(EndianAwareReader reader, BoxHeader boxInfo)
            throws IOException {
        super(reader, boxInfo);
        // The comparator uses only offset, so the TreeSet treats two entries with equal offsets as
        // duplicates and keeps the first one added.
        entries = new TreeSet<>(new Comparator<Entry>() {
            @Override
            public int compare(Entry o1, Entry o2) {
                if(o1.offset < o2.offset) {
                    return -1;
                } else if(o1.offset == o2.offset) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        // The high nibble gives the key width and the low nibble the value width; for example 0x44
        // gives 4 and 4.
        int flags2 = reader.readUnsignedByte();
        keyBits = (flags2 & 0xf0) >> 4;
        valueBits = flags2 & 0x0f;

        int flags3 = reader.readUnsignedByte();
        format = (flags3 & 0xf0) >> 4;

        // Mode is taken only for versions 1 and 2; otherwise it stays 0.
        if(version == 1 || version == 2) {
            mode = flags3 & 0x0f;
        }
        // Versions below 2 use a 16-bit segment count, while version 2 uses a 32-bit count.
        if(version < 2) {
            segmentCount = reader.readUnsignedShort();
        } else if(version == 2) {
            segmentCount = reader.readUnsignedInt();
        }
        for(int s=0; s<segmentCount; s++) {


            if(version < 2) {
                key = reader.readUnsignedShort();
            } else if(version == 2) {
                key = reader.readUnsignedInt();
            }
            if(version == 1 || version == 2) {
                // Only the low four bits of this 16-bit field are kept.
                flag = reader.readUnsignedShort() & 0x0f;
            }
            valueCount = reader.readUnsignedShort();


            // A format of 4 reads a signed 32-bit base offset and 8 reads a 64-bit one; any other
            // format uses 0.
            if(format == 4) {
                baseOffset = reader.readInt();
            } else if(format == 8) {
                baseOffset = reader.readLong();
            } else {
                baseOffset = 0;
            }

            rowCount = reader.readUnsignedShort();
            // The tag is reset for each segment and stays null when no tag is read.
            Long tag = null;
            for(int r=0; r<rowCount; r++) {
                // && binds tighter than ||, so a tag is read for every version 1 row, and for
                // version 2 rows only when mode is above 0.
                if(version == 1 || version == 2 && mode > 0) {
                    tag = readValue(mode, reader);
                }
                long keyOffset = readValue(keyBits, reader);
                long valueOffset = readValue(valueBits, reader);

                // The key offset is relative to the segment base: a base of 1000 and a key offset
                // of 24 give offset 1024, and valueOffset becomes the entry length.
                final Entry entry = new Entry(key, tag, (long) (baseOffset+keyOffset), valueOffset);
                entries.add(entry);
            }

        }
    }

    public SortedSet<Entry> getEntries() {
        return entries;
    }

    /**
     * Width code 4 reads an unsigned 32-bit value and 8 a signed 64-bit value; 0 and unknown codes
     * read nothing and return null.
     */
    public Long readValue(int valueBits, EndianAwareReader reader) throws IOException {
        switch (valueBits) {
            case 0:
                return null;
            case 1:
                return (long)reader.readUnsignedByte();
            case 2:
                return (long) reader.readUnsignedShort();
            case 4:
                return reader.readUnsignedInt();
            case 8:
                return reader.readLong();
            default:
                return null;

        }
    }
}
