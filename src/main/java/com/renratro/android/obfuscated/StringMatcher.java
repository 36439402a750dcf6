/*
 * Runs String's region, index and last-index searches on any CharSequence by turning both
 * arguments into Strings first.
 */
package com.renratro.android.obfuscated;

/**
 * CharSequence searches for StringUtils.
 */
public final class StringMatcher {

    public static boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart,
                                        CharSequence substring, int start, int length) {
        // Two Strings are compared directly; any other sequence is copied with toString, so a null
        // argument throws NullPointerException.
        if (cs instanceof String && substring instanceof String) {
            return ((String) cs).regionMatches(ignoreCase, thisStart, (String) substring, start, length);
        }
        return cs.toString().regionMatches(ignoreCase, thisStart, substring.toString(), start, length);
    }

    public static int indexOf(CharSequence cs, CharSequence searchChar, int start) {
        // Returns -1 when the text is absent; a negative start searches from 0, as String.indexOf
        // does.
        return cs.toString().indexOf(searchChar.toString(), start);
    }

    public static int lastIndexOf(CharSequence cs, CharSequence searchChar, int start) {
        return cs.toString().lastIndexOf(searchChar.toString(), start);
    }
}
