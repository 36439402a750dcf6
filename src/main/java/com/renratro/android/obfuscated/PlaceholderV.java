/*
 * Declares a final class with no members of its own.
 */
package com.renratro.android.obfuscated;

public final class PlaceholderV
{

}
