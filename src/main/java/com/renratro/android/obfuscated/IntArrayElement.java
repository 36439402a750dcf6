package com.renratro.android.obfuscated;

import java.io.IOException;

public class IntArrayElement extends BaseSegment {

    public int[] values;
    public int length;

    // Reads a count followed by that many values.
    public IntArrayElement(DataReader r, BoxHeader boxHeader) throws IOException {
        super(r, boxHeader);
        // The count is one unsigned byte, so there are 0 to 255 entries. A count of 0 gives an
        // empty array and reads nothing further.
        length = r.readUnsignedByte();
        values = new int[length];
        for (int i = 0; i < values.length; i++) {
            // Each entry is also one unsigned byte, so its value is 0 to 255.
            values[i] = r.readUnsignedByte();
        }
    }

    // Stores the values under key 7 unless that key is already set.
    public void writeValues(BoxVisitor w) {
        if (!w.contains(7))
            w.putIntArray(7, values);
    }
}
