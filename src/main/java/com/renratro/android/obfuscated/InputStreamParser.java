/*
 * Wraps the input stream in a BoxReader, runs an XmlParser over it that fills a new
 * ParsedDocument, and returns that document.
 */
package com.renratro.android.obfuscated;

import java.io.InputStream;

public class InputStreamParser {
    public static ParsedDocument parse(InputStream inputStream) {
        ParsedDocument document = new ParsedDocument();
        BoxReader reader = new BoxReader(inputStream);
        XmlParser parser = new XmlParser();

        parser.parse(reader, document);

        return document;
    }
}
