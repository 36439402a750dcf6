/*
 * Declares a final class with no members, holding no state or behavior.
 */
package com.renratro.android.obfuscated;

public final class ReservedHolder50 {
}
