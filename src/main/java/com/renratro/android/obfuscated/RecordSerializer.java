/*
 * Builds a Record from a parsed box. Only processData does work: it hands the reader and header to
 * a RecordWriter, which fills the target. Headers and child boxes are ignored, and getName returns
 * null.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class RecordSerializer extends SerializerBase<Record>
{
	public RecordSerializer(ParsedDocument parsedDocument, AtomContext context)
	{
		super(parsedDocument, context);
	}

	@Override
	public Record createTarget()
	{
		return new Record();
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public void processHeader(EndianAwareReader reader, BoxHeader2 header)
		throws IOException
	{
	}

	@Override
	public void processData(EndianAwareReader reader, BoxHeader2 header)
		throws IOException
	{
		RecordWriter writer = new RecordWriter(reader, header);
		writer.writeTo(target);
	}

	@Override
	public void processChild(EndianAwareReader reader, BoxHeader2 header, AtomContext context) throws IOException {
	}
}
