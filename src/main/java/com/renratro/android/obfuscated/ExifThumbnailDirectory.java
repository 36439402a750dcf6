/*
 * Supplies the tag-name table for the Exif thumbnail directory, made of the common Exif entries
 * from registerTagNames plus two thumbnail entries, and attaches a matching descriptor.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

/**
 * Describes tags specific to Exif thumbnail data.
 */
public class ExifThumbnailDirectory extends ExifDirectoryBase
{
	public static final HashMap<Integer, String> tagNameMap = new HashMap<Integer, String>();

	static
	{
		registerTagNames(tagNameMap);

		// These puts run after registerTagNames, so they override any names it set for tags 513
		// and 514.
		tagNameMap.put(513, "Thumbnail Offset");
		tagNameMap.put(514, "Thumbnail Length");
	}

	public ExifThumbnailDirectory()
	{
		this.setDescriptor(new ExifThumbnailDescriptor(this));
	}

	@Override
	public HashMap<Integer, String> getTagNameMap()
	{
		return tagNameMap;
	}

	@Override
	public String getName()
	{
		return "Exif Thumbnail";
	}
}
