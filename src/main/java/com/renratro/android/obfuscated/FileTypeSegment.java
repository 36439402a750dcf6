package com.renratro.android.obfuscated;

import java.io.IOException;

public class FileTypeSegment extends BaseSegment {
    public String compatibleBrands;
    public String majorBrand;

    public FileTypeSegment(DataReader dataReader, BoxHeader boxHeader) throws IOException {
        super(dataReader, boxHeader);
        dataReader.seek(4L);
        this.majorBrand = dataReader.readDefaultString(4);
        dataReader.seek(12L);
        // Brand list length is box size minus 16, so a 48-byte box reads 32.
        this.compatibleBrands = dataReader.readString((int) boxHeader.size - 16, TextEncodings.DEFAULT);
    }

    public String getMajorBrand() {
        return this.majorBrand;
    }
}
