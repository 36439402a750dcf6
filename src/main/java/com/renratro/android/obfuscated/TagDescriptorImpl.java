/*
 * Turns Directory tag values into text. Tag 0 gives its integer as a decimal string, or null when
 * the directory has no value for it. Tag 3 is described through getIndexedDescription with three
 * labels, and every other tag falls back to the base descriptor.
 */
package com.renratro.android.obfuscated;

public class TagDescriptorImpl extends BaseTagDescriptor<Directory>
{
    public TagDescriptorImpl(Directory directory) {
        super(directory);
    }

    @Override
    public String getDescription(int tagType) {
        switch (tagType) {
            case 0:
                return this.getFirstValueDescription();
            case 3:
                return this.getColorSpaceDescription();
            default:
                return super.getDescription(tagType);
        }
    }

    public final String getColorSpaceDescription()
    {
        return this.getIndexedDescription(3, "Unknown (RGB or CMYK)", "YCbCr", "YCCK");
    }

    public final String getFirstValueDescription()
    {
        Integer value = this.directory.getInteger(0);
        return value == null ? null : (value == 100 ? "100" : Integer.toString(value.intValue()));
    }

}
