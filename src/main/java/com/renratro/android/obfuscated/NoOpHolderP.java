/*
 * Empty final class with no fields, methods or behaviour of its own.
 */
package com.renratro.android.obfuscated;

public final class NoOpHolderP {}
