/*
 * Builds a DocumentData text description from JSON. Each key is matched against NAMES, and its
 * value is stored in a local before the result is constructed. Keys missing from the input keep
 * the defaults set at the start, such as CENTER justification and stroke drawn over fill.
 */
package com.renratro.android.obfuscated;

import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class DocumentDataParser implements KeyframeValueParser<DocumentData>
{
	public static final DocumentDataParser	INSTANCE	= new DocumentDataParser();
	/**
	 * Each key's position in this list is its case number in parse, so reordering the list changes
	 * which field a value lands in.
	 */
	public static final JsonReader.Options	NAMES		= JsonReader.Options.of("t", "f", "s", "j", "tr", "lh", "ls", "fc", "sc", "sw", "of");

	@Override
	public DocumentData parse(JsonReader reader, float scale) throws IOException
	{
		String text = null;
		String fontName = null;
		float fontSize = 0f;
		DocumentData.Justification justification = DocumentData.Justification.CENTER;
		int tracking = 0;
		float lineHeight = 0f;
		float baselineHeight = 0f;
		int fillColor = 0;
		int strokeColor = 0;
		float strokeWidth = 0f;
		boolean strokeOverFill = true;

		reader.c();
		while (reader.h())
		{
			switch (reader.A(NAMES))
			{
			case 0:
				text = reader.q();
				break;
			case 1:
				fontName = reader.q();
				break;
			case 2:
				fontSize = (float) reader.k();
				break;
			case 3:
				int justificationInt = reader.l();
				// A negative code, or one beyond CENTER's ordinal, falls back to CENTER instead of
				// indexing past values().
				if (justificationInt > DocumentData.Justification.CENTER.ordinal() || justificationInt < 0)
				{
					justification = DocumentData.Justification.CENTER;
				}
				else
				{
					justification = DocumentData.Justification.values()[justificationInt];
				}
				break;
			case 4:
				tracking = reader.l();
				break;
			case 5:
				lineHeight = (float) reader.k();
				break;
			case 6:
				baselineHeight = (float) reader.k();
				break;
			case 7:
				fillColor = JsonUtils.readColor(reader);
				break;
			case 8:
				strokeColor = JsonUtils.readColor(reader);
				break;
			case 9:
				strokeWidth = (float) reader.k();
				break;
			case 10:
				strokeOverFill = reader.i();
				break;
			default:
				// Keys not found in NAMES land here and leave every local unchanged.
				reader.C();
				reader.D();
			}
		}
		reader.g();
		return new DocumentData(text, fontName, fontSize, justification, tracking, lineHeight, baselineHeight, fillColor, strokeColor, strokeWidth, strokeOverFill);
	}
}
