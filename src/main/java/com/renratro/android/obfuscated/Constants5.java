/*
 * Final class with no members, so it carries no state or behavior.
 */
package com.renratro.android.obfuscated;

public final class Constants5 {
}
