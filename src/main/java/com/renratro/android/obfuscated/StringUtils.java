/*
 * Null-tolerant helpers for CharSequence text: emptiness and length, equality, forward and
 * backward search, suffix tests, character membership tests and substring replacement. Most
 * methods accept null input and return a fixed answer for it rather than throwing. Region and
 * index searches are delegated to StringMatcher. replace builds on indexOf and indexOfIgnoreCase,
 * advancing past each match.
 */
package com.renratro.android.obfuscated;

import java.util.regex.Pattern;

public class StringUtils {
  /**
   * Matches one or more characters from the Unicode Combining Diacritical Marks block.
   */
  public static final Pattern COMBINING_MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

  public static boolean containsAny(CharSequence cs, final char... searchChars) {
    // Returns false for null or empty text, or for no search chars.
    if (isEmpty(cs) || ArrayUtils.isEmpty(searchChars)) {
      return false;
    }
    final int csLength = cs.length();
    final int searchLength = searchChars.length;
    final int csLast = csLength - 1;
    final int searchLast = searchLength - 1;
    for (int i = 0; i < csLength; i++) {
      final char ch = cs.charAt(i);
      for (int j = 0; j < searchLength; j++) {
        if (searchChars[j] == ch) {
          // A matching high surrogate counts only as part of a pair. It is enough when it is the
          // last search char, or when the next search char equals the next text char. For example,
          // search chars {H, L} forming a surrogate pair match text where H is followed by L.
          if (!Character.isHighSurrogate(ch)) {
            return true;
          }
          if (j == searchLast) {
            return true;
          }
          if (i < csLast && searchChars[j + 1] == cs.charAt(i + 1)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public static boolean containsNone(CharSequence cs, char... invalidChars) {
    // Null text or null chars count as containing none, so this returns true.
    if (cs == null || invalidChars == null) {
      return true;
    }

    int strSize = cs.length();
    int strLast = strSize - 1;
    int validSize = invalidChars.length;
    int validLast = validSize - 1;

    for (int i = 0; i < strSize; i++) {
      char ch = cs.charAt(i);
      for (int j = 0; j < validSize; j++) {
        // Uses the same surrogate pairing rule as containsAny, with the answer inverted.
        if (invalidChars[j] == ch) {
          if (!Character.isHighSurrogate(ch)) {
            return false;
          }
          if (j == validLast) {
            return false;
          }
          if (i < strLast && invalidChars[j + 1] == cs.charAt(i + 1)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  public static boolean endsWith(CharSequence text, CharSequence suffix) {
    return endsWith(text, suffix, false);
  }

  public static boolean endsWith(CharSequence text, CharSequence suffix, boolean ignoreCase) {
    // Two nulls count as a match; a single null does not.
    if (text == null || suffix == null) {
      return text == suffix;
    }
    if (suffix.length() > text.length()) {
      return false;
    }
    // Compares the suffix against the tail of the text. For "photo.jpg" and ".jpg", the offset is
    // 9 - 4 = 5.
    int strOffset = text.length() - suffix.length();
    return StringMatcher.regionMatches(text, ignoreCase, strOffset, suffix, 0, suffix.length());
  }

  public static boolean equals(CharSequence cs1, CharSequence cs2) {
    // The same reference, including two nulls, is equal.
    if (cs1 == cs2) {
      return true;
    }
    if (cs1 == null || cs2 == null) {
      return false;
    }
    if (cs1.length() != cs2.length()) {
      return false;
    }
    // Two Strings use String.equals. Other CharSequence types are compared char by char.
    if (cs1 instanceof String && cs2 instanceof String) {
      return cs1.equals(cs2);
    }
    // Step-wise comparison
    int length = cs1.length();
    for (int i = 0; i < length; i++) {
      if (cs1.charAt(i) != cs2.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  public static int indexOf(CharSequence seq, CharSequence searchSeq, final int startPos) {
    if (seq == null || searchSeq == null) {
      return -1;
    }
    return StringMatcher.indexOf(seq, searchSeq, startPos);
  }

  public static int indexOfIgnoreCase(CharSequence str, CharSequence searchStr, int startPos) {
    if (str == null || searchStr == null) {
      return -1;
    }
    // A negative start is clamped to 0.
    if (startPos < 0) {
      startPos = 0;
    }
    // This is the last index a match could begin at, plus one. For "abcd" and "cd" it is 4 - 2 + 1
    // = 3, so starts 0 to 2 are tried.
    int endLimit = str.length() - searchStr.length() + 1;
    if (startPos > endLimit) {
      return -1;
    }
    // An empty search string matches at startPos, once startPos is within range.
    if (searchStr.length() == 0) {
      return startPos;
    }
    for (int i = startPos; i < endLimit; i++) {
      if (StringMatcher.regionMatches(str, true, i, searchStr, 0, searchStr.length())) {
        return i;
      }
    }
    return -1;
  }

  public static boolean isEmpty(CharSequence cs) {
    return cs == null || cs.length() == 0;
  }

  public static int lastIndexOf(CharSequence seq, CharSequence searchSeq, int startPos) {
    return StringMatcher.lastIndexOf(seq, searchSeq, startPos);
  }

  public static int length(CharSequence cs) {
    return cs == null ? 0 : cs.length();
  }

  public static String replace(final String text,
                               final String searchString,
                               final String replacement) {
    return replace(text, searchString, replacement, -1);
  }

  public static String replace(final String text,
                               final String searchString,
                               final String replacement,
                               final int max) {
    return replace(text, searchString, replacement, max, false);
  }

  public static String replace(final String text,
                               String searchString,
                               final String replacement,
                               int max,
                               final boolean ignoreCase) {
    // Returns the input unchanged for empty text or search, a null replacement, or a max of 0.
    if (isEmpty(text) || isEmpty(searchString) || replacement == null || max == 0) {
      return text;
    }
    if (ignoreCase) {
      // The search itself ignores case either way. This lowercased string's length sets how far
      // each match advances.
      searchString = searchString.toLowerCase();
    }
    int start = 0;
    int end = ignoreCase ? indexOfIgnoreCase(text, searchString, start) :
        indexOf(text, searchString, start);
    if (end == -1) {
      return text;
    }
    final int replLength = searchString.length();
    // Presizes the buffer for growth: the extra chars per replacement times max, with max capped
    // at 64, or times 16 when max is negative (unlimited). Replacing "X" with "YY" in "aXbX" with
    // max -1 gives 1 * 16 = 16, so the capacity is 4 + 16 = 20.
    int increase = Math.max(replacement.length() - replLength, 0);
    increase *= max < 0 ? 16 : Math.min(max, 64);
    final StringBuilder buf = new StringBuilder(text.length() + increase);
    while (end != -1) {
      buf.append(text, start, end).append(replacement);
      start = end + replLength;
      // A negative max never reaches 0 here, so every match is replaced. A positive max stops
      // after that many replacements.
      if (--max == 0) {
        break;
      }
      end = ignoreCase ? indexOfIgnoreCase(text, searchString, start) :
          indexOf(text, searchString, start);
    }
    // Appends the text after the last replaced match.
    buf.append(text, start, text.length());
    return buf.toString();
  }
}
