/*
 * Reads one unsigned byte, keeps only its low two bits (0 to 3), and writes them as tag 6 unless
 * the visitor already holds that tag.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class BitFieldBox extends BoxHeader {
    
    public int bits;
    
    public BitFieldBox(EndianAwareReader reader, BoxHeader parent) throws IOException {
        super(parent);
        this.bits = reader.readUnsignedByte() & 0x3;
    }
    
    public void write(BoxVisitor visitor) {
        if (!visitor.containsTag(6)) {
            visitor.setInt(6, bits);
        }
    }
}
