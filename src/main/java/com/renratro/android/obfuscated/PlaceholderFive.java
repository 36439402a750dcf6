/*
 * Declares an empty, non-final class with no fields or methods.
 */
package com.renratro.android.obfuscated;

public class PlaceholderFive {
}
