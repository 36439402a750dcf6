/*
 * Final class with no members, so it holds no state or behavior.
 */
package com.renratro.android.obfuscated;

public final class NoOpPlaceholder {

}
