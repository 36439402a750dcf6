/*
 * Declares an empty final class that carries no fields or methods.
 */
package com.renratro.android.obfuscated;

public final class ReservedTypeE
{
}
