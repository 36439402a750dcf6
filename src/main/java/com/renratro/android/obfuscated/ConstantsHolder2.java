/*
 * An empty final class with no fields, methods or nested types.
 */
package com.renratro.android.obfuscated;

public final class ConstantsHolder2
{
}
