/*
 * Parses a box whose body starts with an unsigned 16-bit count followed by that many entries.
 * Entry reads nothing from the reader, so the reader stays just after the count, and each entry is
 * attached to the outer parent rather than to this box.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.util.ArrayList;

public class EntryListBox extends BaseSegment {
    
    public int count;
    public ArrayList<Entry> entries;
    
    public EntryListBox(EndianAwareReader reader, BoxHeader parent) throws IOException {
        super(reader, parent);
        count = reader.readUnsignedShort();
        entries = new ArrayList<>(count);
        // Runs count times, 1 through count; a count of 0 leaves the list empty.
        for (int i = 1; i <= count; ++i) {
            entries.add(new Entry(reader, parent));
        }
    }
    
    public static class Entry extends BoxHeader {
        
        public Entry(EndianAwareReader reader, BoxHeader parent) throws IOException {
            super(parent);
        }
    }
}
