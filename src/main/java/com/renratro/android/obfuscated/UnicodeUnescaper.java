/*
 * Turns one Java-style unicode escape starting at the given index into a single char. The escape
 * is a backslash, one or more u's, an optional plus and exactly four hex digits. translate returns
 * how many input chars it consumed, returns 0 when no escape starts there, and throws
 * IllegalArgumentException on bad or truncated hex.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.Writer;

@Deprecated
public class UnicodeUnescaper extends CharSequenceTranslator {

	@Override
	public int translate(CharSequence input, int index, Writer out) throws IOException {

		if (input.charAt(index) == '\\' && index + 1 < input.length() && input.charAt(index + 1) == 'u') {
			// consume as many u's that are there
			int i = 2;
			while (index + i < input.length() && input.charAt(index + i) == 'u') {
				i++;
			}

			if (index + i < input.length() && input.charAt(index + i) == '+') {
				i++;
			}
			
			int difToMargin = index + 4 + i;
			if (difToMargin <= input.length()) {
				CharSequence unicode = input.subSequence(index+i, index + 4 + i);

				try {

					int value = Integer.parseInt(unicode.toString(), 16);
					out.write((char) value);

				} catch (NumberFormatException nfe) {
					throw new IllegalArgumentException("Unable to parse unicode value: " + unicode, nfe);
				}

				// The count covers the backslash, every u, the plus if present and the four
				// digits.
				return 4 + i;
				
			} else {
				throw new IllegalArgumentException("Less than 4 hex digits in unicode value: '"
					 + input.subSequence(index, input.length()) + "' due to end of CharSequence");
			}
		}

		return 0;
	}
}
