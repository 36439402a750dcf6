package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.b;

public abstract class GlideModuleBase extends GlideModule {

	/**
	 * Default leaves builder options unchanged; manifest parsing stays enabled below.
	 */
	public void applyOptions(@NonNull Context context, @NonNull b builder) {
	}

	public boolean isManifestParsingEnabled() {
		return true;
	}
}
