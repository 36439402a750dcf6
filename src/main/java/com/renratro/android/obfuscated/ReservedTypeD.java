/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.renratro.android.obfuscated;

public final class ReservedTypeD
{
}
