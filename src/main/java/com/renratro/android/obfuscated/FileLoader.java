/*
 * Builds a ParsedDocument from a file or a stream. BoxParser2 feeds what it parses to a
 * ParsedDataHandler that fills the document, and readFile then passes the file and the document to
 * MetadataWriter.
 */
package com.renratro.android.obfuscated;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileLoader {
    public static ParsedDocument readFile(File file) throws IOException {
        InputStream fileInputStream = new FileInputStream(file);
        ParsedDocument document;
        try {
            document = readStream(fileInputStream);
        } finally {
            fileInputStream.close();
        }
        // This runs only if parsing did not throw, and the input stream is already closed by then.
        new MetadataWriter().write(file, document);
        return document;
    }

    public static ParsedDocument readStream(InputStream inputStream) {
        ParsedDocument parsedDocument = new ParsedDocument();
        BoxParser2.parseBoxes(inputStream, new ParsedDataHandler(parsedDocument));
        return parsedDocument;
    }
}
