/*
 * Walks MP4 boxes from a big-endian stream and lets a BaseCodecReader decide per header whether to
 * descend into the box, hand its whole payload to parseWith, or skip it. Descending recurses with
 * the reader returned by parse and a limit at the box end; parseWith's result replaces the current
 * reader for the remaining siblings. Bad sizes and IOExceptions are reported through configure and
 * end the loop at that level.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.InputStream;

public class Mp4Parser {
    public static void parse(InputStream is, BaseCodecReader<?> reader) {
        BoxReader br = new BoxReader(is);
        br.setBigEndian(true);

        parseBoxes(br, -1, reader, new AtomContext());
    }

    public static void parseBoxes(BoxReader br, long limit, BaseCodecReader<?> reader, AtomContext context) {
        try {
            while (limit == -1 || br.getPosition() < limit) {
                BoxHeader2 header = new BoxHeader2(br);

                if (header.size > Integer.MAX_VALUE) {
                    reader.configure("Atom size too large.");
                    break;
                }

                if (header.size < 8) {
                    reader.configure("Atom size too small.");
                    break;
                }

                if (reader.canWrite(header)) {
                    // The 8 header bytes are already consumed, so this is the box end: a box at
                    // offset 0 with size 100 is read up to position 100.
                    long expectedEnd = (br.getPosition()) + header.size - 8;
                    BaseCodecReader<?> newParent = reader.parse(header, context);

                    parseBoxes(br, expectedEnd, newParent, context);
                } else if (reader.canRead(header)) {
                    reader = reader.parseWith(header, br.readBytes(((int) header.size) - 8), context);

                } else {
                    if (header.size > 8) {
                        br.skip(header.size - 8);
                    }

                    if (header.size == -1) {
                        break;
                    }
                }
            }
        } catch (IOException ioe) {
            reader.configure(ioe.getMessage());
        }
    }

}
