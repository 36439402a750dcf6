package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.InputStream;

public class BoxParser2 {
    public static void parseBoxes(InputStream in, BoxHandler<?> boxHandler) {
        BoxReader boxReader = new BoxReader(in);
        // Box sizes and type fields are read as big-endian.
        boxReader.setBigEndian(true);
        // -1 reads until the stream ends. The IOException at end of stream stops parsing and is
        // recorded as an error.
        parseBoxesFrom(boxReader, -1, boxHandler, new MediaRecord());
    }

    /**
     * Parses boxes between the reader's current position and endPosition.
     *
     * @param boxReader   reader to read from.
     * @param endPosition Position in stream where parsing should end. If -1, parsing
     *                    continues till the end of stream reached.
     * @param boxHandler  Handler to call for every read box.
     * @param mediaRecord Context passed on to the handler.
     */
    public static void parseBoxesFrom(BoxReader boxReader, long endPosition,
                                      BoxHandler<?> boxHandler, MediaRecord mediaRecord) {
        try {
            while (endPosition == -1 || boxReader.getPosition() < endPosition) {
                long boxStart = boxReader.readUInt32();
                // read 4 bytes
                String type = boxReader.readString(4);
                long size = boxStart;
                // A size of 1 means a 64-bit size follows the type field.
                boolean headerTypeLarge = size == 1;

                if (headerTypeLarge) {
                    size = boxReader.readInt64();
                }

                // we don't support boxes > 2^31
                if (size > Integer.MAX_VALUE) {
                    boxHandler.addError("Box size too large.");
                    return;
                }

                // A box smaller than 8 bytes cannot hold its own header; this also rejects size 0.
                if (size < 8) {
                    boxHandler.addError("Box size too small.");
                    return;
                }

                if (boxHandler.shouldAcceptContainer(type)) {
                    BoxHandler<?> handler = boxHandler.processContainer(type, size, mediaRecord);
                    // The child range ends size minus the header length after the header; for
                    // example, size 100 read at offset 0 gives end 100.
                    parseBoxesFrom(boxReader, boxReader.getPosition() + size - (headerTypeLarge ? 16 : 8),
                                   handler, mediaRecord);
                } else if (boxHandler.shouldAcceptBox(type)) {
                    // Later boxes at this level go to the handler that processBox returns.
                    boxHandler = boxHandler.processBox(type,
                                                       boxReader.readBytes((int) size - (headerTypeLarge ? 16 : 8)), size,
                                                       mediaRecord);
                } else {
                    if (headerTypeLarge) {
                        // A large box has a 16-byte header, so size 40 skips 24 bytes; a smaller
                        // size stops parsing this level.
                        if (size >= 16) {
                            boxReader.skip(size - 16);
                        } else {
                            break;
                        }
                    } else {
                        boxReader.skip(size - 8);
                    }
                }
            }
        } catch (IOException e) {
            boxHandler.addError(e.getMessage());
        }

    }

}
