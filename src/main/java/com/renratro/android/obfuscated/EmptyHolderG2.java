/*
 * Final class with no members of its own and no behavior.
 */
package com.renratro.android.obfuscated;

public final class EmptyHolderG2 { }
