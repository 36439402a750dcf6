package com.renratro.android.obfuscated;

import java.io.IOException;

public class BoxHeader2 {
    public long size;
    public String type;

    public BoxHeader2(EndianAwareReader reader) throws IOException {
        size = reader.readUnsignedInt();
        // When the first size is 0, the next 32-bit word is read and used as the size.
        if (size == 0)
        {
            size = reader.readUnsignedInt();
        }

        type = reader.readDefaultString(4);

        // A size of 1 means a 64-bit size follows; a size of 0 is stored as -1
        if (size == 1)
        {
            size = reader.readLong();
        }
        else if(size == 0)
        {
            size = -1L;
        }
    }

    public BoxHeader2(BoxHeader2 obj) {
        size = obj.size;
        type = obj.type;
    }
}
