/*
 * Declares an empty final class with no declared fields or methods.
 */
package com.renratro.android.obfuscated;

public final class ReservedHolder {
}
