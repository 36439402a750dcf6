/*
 * Wraps one ExifIfd0Directory value in the generic ValueHolder.
 */
package com.renratro.android.obfuscated;

public class ExifIfd0DirectoryHolder extends ValueHolder<ExifIfd0Directory> {

	public ExifIfd0DirectoryHolder(ExifIfd0Directory value) {
		super(value);
	}
}
