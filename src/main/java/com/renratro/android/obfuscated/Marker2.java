/*
 * Declares an empty interface with no methods, which types may implement.
 */
package com.renratro.android.obfuscated;

public interface Marker2 { }
