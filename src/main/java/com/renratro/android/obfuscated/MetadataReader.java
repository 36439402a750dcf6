/*
 * Reads metadata from a file or stream into a ParsedDocument. For a file, the input stream is
 * closed in a finally block, so it is closed even when reading throws. A MetadataWriter then
 * writes the file and the parsed result, after the stream is closed. For a stream, it is wrapped
 * in a BoxReader and a GifReader extracts its metadata into a new ParsedDocument.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.gif.GifReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MetadataReader {
    public static ParsedDocument readFileMetadata(File file) throws IOException {
        FileInputStream fin = new FileInputStream(file);
        ParsedDocument parsedDocument;

        try {
            parsedDocument = readStreamMetadata(fin);
        }
        finally {
            fin.close();
        }

        MetadataWriter metadataWriter = new MetadataWriter();
        metadataWriter.write(file, parsedDocument);

        return parsedDocument;
    }

    /**
     * Reads metadata from the stream.
     */
    public static ParsedDocument readStreamMetadata(InputStream in) {
        ParsedDocument ret = new ParsedDocument();

        GifReader gifReader = new GifReader();

        BoxReader boxReader = new BoxReader(in);
        gifReader.extract(boxReader, ret);

        return ret;
    }
}
