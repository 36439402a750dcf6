/*
 * Base for handlers that each build one BoxVisitor value and add it to the given ParsedDocument;
 * subclasses choose which AtomHeaders they read or write.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public abstract class ChunkHandler<T extends BoxVisitor> {
    public T value;

    public ParsedDocument registry;

    public ChunkHandler(ParsedDocument chunkFactory) {
        registry = chunkFactory;
        // This runs before any subclass constructor body, so subclass fields are still unset
        // inside createValue.
        this.value = createValue();
        chunkFactory.add(this.value);
    }

    public abstract boolean isReadable(AtomHeader m);

    public abstract ChunkHandler<?> readChild(AtomHeader h, byte[] data) throws IOException;

    public abstract boolean isWritable(AtomHeader m);

    public abstract void write(AtomHeader h, EndianAwareReader w) throws IOException;

    public abstract T createValue();
}
