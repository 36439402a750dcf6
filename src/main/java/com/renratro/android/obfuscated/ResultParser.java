/*
 * Wraps the stream in a BoxReader, lets JpegMetadataReader fill a new ParsedDocument, and returns
 * it.
 */
package com.renratro.android.obfuscated;

import java.io.InputStream;

public class ResultParser {

    public static ParsedDocument parseStream(InputStream stream) {
        ParsedDocument document = new ParsedDocument();
        new JpegMetadataReader().extract(new BoxReader(stream), document);
        return document;
    }

}
