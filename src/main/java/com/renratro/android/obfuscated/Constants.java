/*
 * Declares an empty final class with no fields or methods.
 */
package com.renratro.android.obfuscated;

public final class Constants {
}
