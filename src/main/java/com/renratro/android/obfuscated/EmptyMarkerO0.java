/*
 * Declares a final class whose body is empty, with no behavior.
 */
package com.renratro.android.obfuscated;

public final class EmptyMarkerO0 {}
