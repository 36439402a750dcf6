/*
 * Parses an MP4 stream by letting Mp4Parser drive a visitor that fills a fresh ParsedDocument,
 * which is then returned.
 */
package com.renratro.android.obfuscated;

import java.io.InputStream;

public class DataParser {
    public static ParsedDocument parse(InputStream stream) {
        ParsedDocument cont = new ParsedDocument();
        ParsedDocumentVisitor visitor = new ParsedDocumentVisitor(cont);
        Mp4Parser.parse(stream, visitor);
        return cont;
    }
}
