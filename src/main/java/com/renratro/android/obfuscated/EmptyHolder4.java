/*
 * Declares an empty final class with no declared members.
 */
package com.renratro.android.obfuscated;

public final class EmptyHolder4 {
}
