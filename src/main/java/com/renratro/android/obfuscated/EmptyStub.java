/*
 * Declares an empty final class holding no fields or methods.
 */
package com.renratro.android.obfuscated;

public final class EmptyStub {
}
