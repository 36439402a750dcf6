/*
 * A final class with no fields, methods or constructors declared.
 */
package com.renratro.android.obfuscated;

public final class EmptyMarker {}
