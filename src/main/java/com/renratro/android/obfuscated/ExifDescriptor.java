/*
 * Turns three tags of a TagDirectory into readable text and returns the directory's raw string for
 * any other tag. Tag 3 is a string array whose items each go through BoxUtils.describe with key 1,
 * tag 1 is a byte array turned into a string and passed through the same lookup, and tag 260 is a
 * rational count of seconds printed as hh:mm:ss. A missing value for any of these three tags gives
 * null.
 */
package com.renratro.android.obfuscated;

import com.drew.lang.Rational;

import java.util.ArrayList;
import java.util.Arrays;

public class ExifDescriptor extends TagDescriptorBase<TagDirectory>
{
    public ExifDescriptor(TagDirectory reader)
    {
        super(reader);
    }

    private String getKeywordsDescription()
    {
        String[] value = directory.getStringArray(3);
        if (value == null)
            return null;
        ArrayList keywords = new ArrayList();
        for (String keyword : value) {
            String translatedKeyword = BoxUtils.describe(1, keyword);
            // Keeps the original keyword when the lookup has no translation, so the output has
            // exactly one item per input item, in input order.
            if (translatedKeyword != null) {
                keyword = translatedKeyword;
            }
            keywords.add(keyword);
        }
        // Produces bracketed, comma-separated text, e.g. [a, b].
        return Arrays.toString(keywords.toArray());
    }

    private String getTimeDescription() {
        Rational value = directory.getRational(260);
        if (value == null) {
            return null;
        }
        // Seconds rounded up, then split into h:m:s, e.g. 3725.4 gives ceil=3726, so
        // "01:02:06".
        double seconds = Math.ceil(value.doubleValue());

        int hours = (int) (seconds / Math.pow(60.0D, 2.0D));
        int minutes = (int) (seconds / Math.pow(60.0D, 1.0D) - hours * 60);
        // The inner ceil changes nothing because seconds is already whole; %02d is a minimum
        // width, so 360000 seconds prints as 100:00:00.
        int secs = (int) Math.ceil(seconds / Math.pow(60.0D, 0.0D) - hours * 3600 - minutes * 60);
        return String.format("%1$02d:%2$02d:%3$02d", new Object[] { Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(secs) });
    }

    private String getBytesDescription() {
        byte[] value = this.directory.getByteArray(1);
        if (value == null) {
            return null;
        }
        // The bytes are decoded with the platform default charset before the lookup.
        return BoxUtils.describe(1, new String(value));
    }

    @Override
    public String getDescription(int tagType) {
        switch (tagType) {
            case 3:
                return getKeywordsDescription();
            case 1:
                return getBytesDescription();
            case 260:
                return getTimeDescription();
        }
        // Every other tag falls back to the directory's own string form.
        return this.directory.getString(tagType);
    }
}
