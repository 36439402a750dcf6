/*
 * Provides a static preload method whose body is empty, so calling it has no effect.
 */
package com.renratro.android.obfuscated;

public final class StartupTasks {

	public static void preload() {
	}

}
