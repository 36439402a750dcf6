/*
 * Caches lists of classes keyed by a triple of classes, with every map access done while holding
 * the map's own lock. lookup builds its probe key from one reusable key instance parked in
 * lastKey. store always inserts a newly allocated key, so a key held inside the map is never the
 * one lookup later mutates.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ClassTripleCache
{
	public final AtomicReference<ClassTripleKey> lastKey;
	public final ArrayMap<ClassTripleKey, List<Class<?>>> resultsByKey;

	public ClassTripleCache()
	{
		lastKey = new AtomicReference<>();
		resultsByKey = new ArrayMap<>();
	}

	@Nullable
	public List<Class<?>> lookup(@NonNull Class<?> first, @NonNull Class<?> second, @NonNull Class<?> third)
	{
		// Reuse the last key instance to avoid allocating one per lookup
		ClassTripleKey tempKey = lastKey.getAndSet(null);
		if (tempKey == null)
		{
			tempKey = new ClassTripleKey(first, second, third);
		}
		else
		{
			tempKey.update(first, second, third);
		}

		List<Class<?>> loResults;
		synchronized (resultsByKey)
		{
			loResults = resultsByKey.get(tempKey);
		}
		// The key is parked again only after the map read, because the map compares against it
		// during get.
		lastKey.set(tempKey);

		return loResults;
	}

	public void store(@NonNull Class<?> first,
					  @NonNull Class<?> second, @NonNull Class<?> third, @NonNull List<Class<?>> classes)
	{
		synchronized (resultsByKey)
		{
			resultsByKey.put(new ClassTripleKey(first, second, third), classes);
		}
	}
}
