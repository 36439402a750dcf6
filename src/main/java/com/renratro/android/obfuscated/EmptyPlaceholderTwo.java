/*
 * Declares no members; only the implicit public constructor exists.
 */
package com.renratro.android.obfuscated;

public final class EmptyPlaceholderTwo {
}
