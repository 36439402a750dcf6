package com.renratro.android.obfuscated;

/**
 * Empty final class; instances carry no state and cannot be subclassed.
 */
public final class EnumerationIterators {
}
