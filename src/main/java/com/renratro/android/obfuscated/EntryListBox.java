package com.renratro.android.obfuscated;

import java.io.IOException;
import java.util.ArrayList;

public abstract class EntryListBox<T extends BoxEntry> extends FullBox {
    public long entryCount;
    public ArrayList<T> entries;

    public EntryListBox(DataReader dataReader, AtomHeader atomHeader) throws IOException {
        super(dataReader, atomHeader);
        // The count is an unsigned 32-bit value, so it can exceed the int range.
        long readUnsignedInt = dataReader.readUnsignedInt();
        this.entryCount = readUnsignedInt;
        // A count above Integer.MAX_VALUE cannot size an ArrayList, so the count is reset to 0 and
        // no entries are read.
        if (readUnsignedInt <= 2147483647L) {
            this.entries = new ArrayList<>();
            for (int i = 0; i < this.entryCount; i++) {
                this.entries.add(readEntry(dataReader));
            }
            return;
        }
        this.entryCount = 0L;
        this.entries = new ArrayList<>();
    }

    /**
     * Called from the superclass constructor, so subclass field initializers have not run yet when
     * it executes.
     */
    public abstract T readEntry(DataReader dataReader) throws IOException;
}
