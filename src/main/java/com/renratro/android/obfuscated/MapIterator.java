/*
 * Declares a raw-typed Iterator subtype that adds no methods.
 */
package com.renratro.android.obfuscated;

import java.util.Iterator;

public interface MapIterator extends Iterator { }
