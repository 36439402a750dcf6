/*
 * Replaces the longest key that matches at a given position with its mapped value. The constructor
 * fills the map from key/value pairs, records the first character of each key, and computes the
 * shortest and longest key lengths, which translate uses to bound its search.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;

@Deprecated
public class LookupTranslator extends TextTranslator {
    
    public final HashMap<String, String> lookup = new HashMap<>();
    public final HashSet<Character> prefixChars = new HashSet<>();
    public final int shortestLength;
    public final int longestLength;
    
    public LookupTranslator(final CharSequence[]... lookupMaps) {
        int _shortestLength;
        int _longestLength;
        int len;
        // With no pairs, prefixChars stays empty, so translate always returns 0.
        if (lookupMaps == null) {
            _shortestLength = Integer.MAX_VALUE;
            _longestLength = 0;
        } else {
            _shortestLength = Integer.MAX_VALUE;
            
            for (int i = 0; i < lookupMaps.length; i++) {
                // A later pair with the same key overwrites the earlier value, while both keys
                // still count toward the length bounds.
                lookup.put(lookupMaps[i][0].toString(), lookupMaps[i][1].toString());
                prefixChars.add(lookupMaps[i][0].charAt(0));
                len = lookupMaps[i][0].length();
                if (len < _shortestLength) {
                    _shortestLength = len;
                }
            }
            
            _longestLength = 0;
            
            for (int i = 0; i < lookupMaps.length; i++) {
                len = lookupMaps[i][0].length();
                if (len > _longestLength) {
                    _longestLength = len;
                }
            }
        }
        shortestLength = _shortestLength;
        longestLength = _longestLength;
    }
    
    /** {@inheritDoc} */
    @Override
    public int translate(final CharSequence input, final int index, final Writer out) throws IOException {
        // check if translation exists for the input at position index
        if (prefixChars.contains(input.charAt(index))) { // OPTIMISATION: only attempt to translate if the first char is a known sequence start
            int max = longestLength;
            // Caps the longest candidate at the end of the input, e.g. longestLength 6 at index 8
            // of a 10-char input gives max 2; if max falls below shortestLength, nothing is tried.
            if (index + longestLength > input.length()) {
                max = input.length() - index;
            }
            // Tries lengths from longest down, so with keys ab and abc the input abcd at index 0
            // writes the value for abc and returns 3, the number of input chars consumed.
            for (int i = max; i >= shortestLength; i--) {
                final CharSequence subSeq = input.subSequence(index, index + i);
                final String result = lookup.get(subSeq.toString());
                
                if (result != null) {
                    out.write(result);
                    return i;
                }
            }
        }
        // 0 means nothing was written and no input was consumed at this index.
        return 0;
    }
}
