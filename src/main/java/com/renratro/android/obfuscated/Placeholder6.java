/*
 * Final class with no members and no behavior.
 */
package com.renratro.android.obfuscated;

public final class Placeholder6 {
}
