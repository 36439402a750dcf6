/*
 * Abstract reader that creates IlstItem codecs and dispatches raw box payloads by their
 * four-character type. Payloads of keys and data boxes reach the subclass's readKeysAtom and
 * readDataAtom through a ByteReader over the same bytes. ilst is the only type reported as
 * writable.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public abstract class IlstAtomParser extends BaseCodecReader<Codec> {

    public IlstAtomParser(ParsedDocument parsedDocument) {
        super(parsedDocument);
    }

    @Override
    public Codec createCodec() {
        return new IlstItem();
    }

    @Override
    public BaseCodecReader<?> parseWith(BoxHeader2 boxHeader2, byte[] bArr, AtomContext atomContext) throws IOException {
        // A null payload is skipped, and the reader still returns itself, as it does for every
        // type.
        if (bArr != null) {
            ByteReader byteReader = new ByteReader(bArr);
            if (boxHeader2.type.equals("keys")) {
                readKeysAtom(byteReader);
            } else if (boxHeader2.type.equals("data")) {
                readDataAtom(bArr, byteReader);
            }
        }
        return this;
    }

    @Override
    public boolean canRead(BoxHeader2 boxHeader2) {
        // hdlr is accepted here, but parseWith has no branch for it, so neither abstract method
        // ever reads its payload.
        return boxHeader2.type.equals("hdlr") || boxHeader2.type.equals("keys") || boxHeader2.type.equals("data");
    }

    @Override
    public boolean canWrite(BoxHeader2 boxHeader2) {
        return boxHeader2.type.equals("ilst");
    }

    public abstract void readDataAtom(byte[] bArr, ByteReader byteReader) throws IOException;

    public abstract void readKeysAtom(ByteReader byteReader) throws IOException;
}
