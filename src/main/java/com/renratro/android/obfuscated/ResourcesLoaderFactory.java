/*
 * Returns a new, empty ResourcesLoader on each call to create.
 */
package com.renratro.android.obfuscated;

import android.content.res.loader.ResourcesLoader;

public final class ResourcesLoaderFactory {
	
	public static ResourcesLoader create() {
		return new ResourcesLoader();
	}
}
