/*
 * Reads a box header. It reads a 32-bit size and a four-character type. A size of 1 is replaced by
 * a following 64-bit size, and size 0 becomes -1. A 16-character uuid follows when the type is
 * uuid.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class BoxHeader {
    public long size;
    public String type;
    public String uuid;

    public BoxHeader(EndianAwareReader reader) throws IOException {
        size = reader.readUnsignedInt();
        type = reader.readDefaultString(4);
        if (size == 1) {
            size = reader.readLong();
        } else if (size == 0) {
            this.size = -1;
        }
        if (type.equals("uuid")) {
            uuid = reader.readDefaultString(16);
        }
    }

    public BoxHeader(BoxHeader header) {
        size = header.size;
        type = header.type;
        uuid = header.uuid;
    }
}
