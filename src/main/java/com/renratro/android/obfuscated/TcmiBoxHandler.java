/*
 * Handles boxes for the tcmi handler type, filling a TcmiDirectory that is built through
 * createDirectory. Description boxes add metadata to that directory and flag boxes write flags
 * into it; boxes passed to processBoxWithContext are ignored.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class TcmiBoxHandler extends SerializerBase<TcmiDirectory>
{
    public TcmiBoxHandler(MetadataSink sink, AtomContext atomContext)
    {
        super(sink, atomContext);
    }

    @Override
    public String getHandlerType()
    {
        return "tcmi";
    }

    @Override
    public void processDescriptionBox(EndianAwareReader reader, BoxHeader2 boxHeader) throws IOException
    {
        new DescriptionRecordBox(reader, boxHeader).addMetadata(this.directory);
    }

    @Override
    public void processFlagBox(EndianAwareReader reader, BoxHeader2 boxHeader) throws IOException
    {
        new FlagRecordBox(reader, boxHeader).writeFlags(this.directory);
    }

    /**
     * Has no body, so boxes handled here leave the directory unchanged.
     */
    @Override
    public void processBoxWithContext(EndianAwareReader reader, BoxHeader2 boxHeader, AtomContext atomContext) throws IOException
    {
    }

    @Override
    public TcmiDirectory createDirectory()
    {
        return new TcmiDirectory();
    }
}
