/*
 * An empty final class declaring no members and doing nothing.
 */
package com.renratro.android.obfuscated;

public final class ReservedHolderFour {}
