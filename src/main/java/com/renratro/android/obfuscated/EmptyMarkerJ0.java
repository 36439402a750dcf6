/*
 * Declares a final class with an empty body and no members.
 */
package com.renratro.android.obfuscated;

public final class EmptyMarkerJ0 {}
