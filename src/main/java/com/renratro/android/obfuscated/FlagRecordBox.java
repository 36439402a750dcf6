/*
 * Reads a box of fixed-layout records: four bytes passed by seek, three ints, a byte and one more
 * byte passed by seek. writeFlags copies the low four flag bits of the first record into a
 * directory as booleans.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class FlagRecordBox extends RecordListBox<FlagRecordBox.FlagRecord> {
    public FlagRecordBox(EndianAwareReader reader, BoxHeader2 header) throws IOException {
        super(reader, header);
    }

    public void writeFlags(BoxDirectory writer) {
        // Only the first record is used; an empty list writes nothing.
        if (this.records.size() > 0) {
            FlagRecord rec = this.records.get(0);

            // Bits 0 to 3 map to keys 1 to 4; for example, flags 5 (binary 101) sets keys 1 and 3
            // true and keys 2 and 4 false.
            writer.setBoolean(1, (rec.flags & 1) == 1);
            writer.setBoolean(2, (rec.flags & 2) == 2);
            writer.setBoolean(3, (rec.flags & 4) == 4);
            writer.setBoolean(4, (rec.flags & 8) == 8);
        }
    }

    @Override
    public FlagRecord readRecord(EndianAwareReader reader) throws IOException {
        return new FlagRecord(reader);
    }

    public static class FlagRecord extends BoxRecord {
        public int flags;
        public int firstValue;
        public int secondValue;
        public int thirdValue;

        public FlagRecord(EndianAwareReader reader) throws IOException {
            super(reader);

            reader.seek(4);
            // The reads run in this fixed order, so reordering them shifts every later field.
            flags = reader.readInt();
            firstValue = reader.readInt();
            secondValue = reader.readInt();
            // Only one byte is read for thirdValue, unlike the three int fields before it.
            thirdValue = reader.readByte();
            reader.seek(1);
        }

    }
}
