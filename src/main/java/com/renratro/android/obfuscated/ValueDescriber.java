/*
 * Turns tag values of an image header directory into display text. Tags 28 and 29 get a pixels
 * suffix, 32 and 33 a bytes suffix, and 30 an indexed colour space name; every other tag falls
 * back to the directory's raw string.
 */
package com.renratro.android.obfuscated;

public class ValueDescriber extends AbstractKeyframeAnimation<ImageHeaderDirectory> {

    public ValueDescriber(ImageHeaderDirectory directory) {
        super(directory);
    }

    @Override
    public String describeValue(int i) {
        switch (i) {
            case 29:
            case 28:
                return formatPixels(i);
            case 30:
                return colorSpaceName();
            case 33:
            case 32:
                return formatBytes(i);
            default:
                return directory.getString(i);
        }
    }

    public String formatBytes(int i) {
        return directory.getString(i) + " bytes";
    }

    public String colorSpaceName() {
        return getIndexedDescription(30, 1, "Grayscale", "Lab", "RGB", "CMYK");
    }

    public String formatPixels(int i) {
        return directory.getString(i) + " pixels";
    }
}
