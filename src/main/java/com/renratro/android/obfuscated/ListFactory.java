/*
 * Wraps a single object in a list through ArrayUtils.asList.
 */
package com.renratro.android.obfuscated;

import java.util.List;

public final class ListFactory
{
	
	public static List asList(final Object firstObj)
	{
		return ArrayUtils.asList(new Object[] { firstObj });
	}
	
}
