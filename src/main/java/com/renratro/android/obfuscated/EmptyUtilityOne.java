/*
 * Declares an empty final utility class with no members or behavior.
 */
package com.renratro.android.obfuscated;

public final class EmptyUtilityOne {

}
