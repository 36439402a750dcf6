/*
 * A base Glide module that leaves builder options unchanged and keeps manifest parsing on, so
 * Glide still loads modules declared in the manifest.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public abstract class GlideModuleBase extends AppGlideModule implements com.bumptech.glide.module.GlideModule {

	public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
	}

	public boolean isManifestParsingEnabled() {
		return true;
	}
}
