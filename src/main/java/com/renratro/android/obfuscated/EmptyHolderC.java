/*
 * An empty final class with no fields, methods or declared constructors.
 */
package com.renratro.android.obfuscated;

public final class EmptyHolderC
{
}
