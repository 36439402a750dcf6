/*
 * Abstract reader that owns one codec: the constructor creates it through the subclass's
 * createCodec and registers it with the given registry, while subclasses decide through canRead
 * and canWrite which box headers they handle and build the next reader in parseWith.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public abstract class BaseCodecReader<T extends Codec> {
    public ParsedDocument registry;
    public T codec;

    public abstract boolean canRead(BoxHeader2 header);

    public abstract boolean canWrite(BoxHeader2 header);

    public abstract BaseCodecReader<?> parseWith(BoxHeader2 header, byte[] data, AtomContext context) throws IOException;

    public abstract T createCodec();

    public BaseCodecReader(ParsedDocument codecRegistry) {
        this.registry = codecRegistry;
        // createCodec runs from this base constructor, so subclass instance fields are still unset
        // while it executes.
        this.codec = this.createCodec();
        this.registry.register(this.codec);
    }

    public void configure(String mediaType) {
        this.codec.configure(mediaType);
    }

    public BaseCodecReader<?> parse(BoxHeader2 header, AtomContext ctx) throws IOException {
        // Passes null as the data bytes, so parseWith has to accept a missing payload on this
        // path.
        return this.parseWith(header, null, ctx);
    }
}
