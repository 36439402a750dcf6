/*
 * Declares an interface with no methods or constants.
 */
package com.renratro.android.obfuscated;

public interface Marker3 {}
