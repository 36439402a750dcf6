package com.renratro.android.obfuscated;

import java.util.List;

public final class ListUtils4 {

	/**
	 * Wraps a single element in a list.
	 */
    public static List toList(Object element) {
		// The element goes into a one-item array first, so an array argument stays a single
		// element and is not spread.
		return ArrayUtils.asList(new Object[]{element});
	}
}
