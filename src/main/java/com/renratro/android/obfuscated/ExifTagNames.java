/*
 * Fills a given map with three display names keyed by integer tag, replacing any existing entries.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

public abstract class ExifTagNames extends Codec
{
    public static void addTagNames(HashMap<Integer, String> tagStrings) {

        tagStrings.put(20481, "Creation Time");
        tagStrings.put(20482, "Modification Time");
        tagStrings.put(20483, "Duration");
    }
}
