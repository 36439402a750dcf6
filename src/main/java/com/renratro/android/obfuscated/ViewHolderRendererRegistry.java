/*
 * Static lookup from a view holder class to its call registry. ImageFilterViewHolder maps to one
 * shared IntensityFilterCalls instance.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

public class ViewHolderRendererRegistry
{
	public static HashMap<Class<?>, CallRegistry> renderersByViewHolder;

	static
	{
		renderersByViewHolder = new HashMap<Class<?>, CallRegistry>();
		renderersByViewHolder.put( ImageFilterViewHolder.class, new IntensityFilterCalls() );
	}
}
