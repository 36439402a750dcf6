/*
 * Declares a Bitmap pool contract: put hands a Bitmap in, get and getDirty return non-null Bitmaps
 * for a width, height and config, and two calls release memory.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public interface BitmapPool
{
	void trimMemory(int level);

	void clearMemory();

	void put(Bitmap bitmap);

	@NonNull
	Bitmap get(int width, int height, Bitmap.Config config);

	@NonNull
	Bitmap getDirty(int width, int height, Bitmap.Config config);
}
