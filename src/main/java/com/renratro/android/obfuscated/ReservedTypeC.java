/*
 * Declares an empty final class with no members and no behavior.
 */
package com.renratro.android.obfuscated;

public final class ReservedTypeC
{
}
