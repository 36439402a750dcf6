/*
 * After the FullBox constructor reads its part, fills level.a through level.d from four
 * unsigned-int reads. It then reads two unsigned shorts and drops them, only to move the reader
 * past them.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class FourFieldDirectoryReader extends FullBox {

    public FourFieldDirectoryReader(EndianAwareReader r, BoxHeader header, AtomContext level) throws IOException {
        super(r, header);
        level.a = r.readUnsignedInt();
        level.b = r.readUnsignedInt();
        level.c = r.readUnsignedInt();
        level.d = r.readUnsignedInt();
        r.readUnsignedShort();
        r.readUnsignedShort();
    }
}
