/*
 * Deprecated interface that builds a java.text Format from name, style and locale.
 */
package com.renratro.android.obfuscated;

import java.text.Format;
import java.util.Locale;

@Deprecated
public interface FormatFactory
{
    Format createFormat(String formatName, String formatStyle, Locale locale);
}
