/*
 * An empty final class that declares no fields or methods.
 */
package com.renratro.android.obfuscated;

public final class SyncConstants {}
